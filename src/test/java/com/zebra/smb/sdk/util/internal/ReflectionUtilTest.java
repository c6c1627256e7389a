/*
 * Exercises ReflectionUtil's static helpers: scanning a package for its classes, finding an
 * attached USB printer's symbolic name by serial number, calling the USB connection and image
 * factory methods, telling connection kinds apart, and building card connection reestablishers.
 * UsbDiscoverer holds attached printers in static state, so it is cleared after every test. The
 * image helpers are expected to throw IOException when the thread's context class loader cannot
 * see their classes, so one test swaps that loader and restores it.
 */
package com.zebra.smb.sdk.util.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.zebra.sdk.comm.DriverPrinterConnection;
import com.zebra.sdk.comm.UsbConnection;
import com.zebra.sdk.common.card.comm.internal.TcpCardConnectionReestablisher;
import com.zebra.sdk.common.card.comm.internal.UsbCardConnectionReestablisher;
import com.zebra.sdk.printer.discovery.UsbDiscoverer;
import com.zebra.smb.sdk.Connection;
import com.zebra.smb.sdk.graphics.ZebraImageFactory;
import com.zebra.smb.sdk.graphics.ZebraImageI;
import com.zebra.smb.sdk.slip.CRC16ForZSlip;
import com.zebra.smb.sdk.slip.PreformattedParam;
import com.zebra.smb.sdk.slip.SlipMessage;
import com.zebra.smb.sdk.slip.ZSlipMessage;
import com.zebra.smb.sdk.slip.ZsbMessage;
import com.zebra.smb.sdk.slip.ZsbMessageParam;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * ReflectionUtil's jobs against the stand-ins of the optional SDK classes it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class ReflectionUtilTest {

    /**
     * Package scanned by both getClassesInPackage and getClassesInPackageExtending.
     */
    private static final String SLIP = "com.zebra.smb.sdk.slip";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * UsbDiscoverer's attached printers are static, so clearing them keeps one test's printers
     * from showing up in the next.
     */
    @After
    public void detachUsbPrinters() {
        UsbDiscoverer.clear();
    }

    @Test
    public void getClassesInPackageFindsThePackagesClasses() throws Exception {
        Set<Class<?>> classes = ReflectionUtil.getClassesInPackage(SLIP);
        // containsAll rather than equality, so other classes in the package do not break the test.
        assertTrue(classes.containsAll(Arrays.asList(CRC16ForZSlip.class, PreformattedParam.class,
                SlipMessage.class, ZSlipMessage.class, ZsbMessage.class, ZsbMessageParam.class)));
        // ZebraImageFactory lives in the graphics package, so finding it here would mean the scan
        // leaked outside the asked package.
        assertFalse(classes.contains(ZebraImageFactory.class));
        // The result must be exactly these two classes, so the base type ZsbMessageParam counts as
        // extending itself, and the package's other classes are left out.
        assertEquals(new HashSet<>(Arrays.asList(ZsbMessageParam.class, PreformattedParam.class)),
                ReflectionUtil.getClassesInPackageExtending(SLIP, ZsbMessageParam.class));
    }

    @Test
    public void getSymbolicNameFromSerialNumberFindsAnAttachedPrinter() {
        UsbDiscoverer.attach("usb-1", "XXQLJ000001");
        UsbDiscoverer.attach("usb-2", "XXQLJ000002");
        // The lower-case serial still finds the printer attached as upper case, so the match
        // ignores case. It also finds the second attached printer, not just the first.
        assertEquals("usb-2", ReflectionUtil.getSymbolicNameFromSerialNumber("xxqlj000002"));
        assertEquals("usb-1", ReflectionUtil.getSymbolicNameFromSerialNumber("XXQLJ000001"));
        // An unknown serial gives an empty string, not null.
        assertEquals("", ReflectionUtil.getSymbolicNameFromSerialNumber("XXQLJ000003"));
        UsbDiscoverer.clear();
        // Once the printers are detached, even a serial that was found before gives "".
        assertEquals("", ReflectionUtil.getSymbolicNameFromSerialNumber("XXQLJ000001"));
    }

    @Test
    public void invokeUsbConnectionGetConnectionAttributes() throws Exception {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("SERIAL_NUMBER", "XXQLJ000001");
        // The map that comes back equals the one the connection was built with.
        assertEquals(attributes, ReflectionUtil.invokeUsbConnection_getConnectionAttributes(
                new UsbConnection(attributes)));
    }

    @Test
    public void invokeZebraImageFactoryGetImageGivesTheImagesSize() throws Exception {
        File png = folder.newFile("image.png");
        // A 13 by 7 image written to a temporary PNG lets both overloads, stream and path, be
        // checked against a known size.
        ImageIO.write(new BufferedImage(13, 7, BufferedImage.TYPE_INT_ARGB), "png", png);
        try (InputStream is = new FileInputStream(png)) {
            assertSize(ReflectionUtil.invokeZebraImageFactory_getImage(is));
        }
        assertSize(ReflectionUtil.invokeZebraImageFactory_getImage(png.getPath()));
    }

    @Test
    public void invokeHelpersThrowIOExceptionWhenTheyCannotReachTheMethod() {
        // DriverPrinterConnection has no getConnectionAttributes, and the helper reports the
        // failed call as IOException.
        assertThrows(IOException.class, () ->
                ReflectionUtil.invokeUsbConnection_getConnectionAttributes(new DriverPrinterConnection()));
        Thread thread = Thread.currentThread();
        ClassLoader loader = thread.getContextClassLoader();
        // A loader with a null parent sees only bootstrap classes, so the image factory cannot be
        // loaded through it. The finally block restores the old loader so later tests on this
        // thread are not affected.
        thread.setContextClassLoader(new ClassLoader(null) {});
        try {
            assertThrows(IOException.class, () ->
                    ReflectionUtil.invokeZebraImageFactory_getImage(new ByteArrayInputStream(new byte[0])));
            assertThrows(IOException.class, () -> ReflectionUtil.invokeZebraImageFactory_getImage("image.png"));
        } finally {
            thread.setContextClassLoader(loader);
        }
    }

    private static void assertSize(ZebraImageI image) {
        assertEquals(13, image.getWidth());
        assertEquals(7, image.getHeight());
    }

    @Test
    public void isUsbConnectionAndIsDriverConnectionTellTheKind() {
        // An empty attribute map is enough, because only the connection's type is checked.
        Connection usb = new UsbConnection(new HashMap<>());
        Connection driver = new DriverPrinterConnection();
        assertTrue(ReflectionUtil.isUsbConnection(usb));
        assertFalse(ReflectionUtil.isUsbConnection(driver));
        assertTrue(ReflectionUtil.isDriverConnection(driver));
        assertFalse(ReflectionUtil.isDriverConnection(usb));
    }

    @Test
    public void loadCardConnectionReestablishersKeepConnectionAndTimeout() {
        Connection connection = new UsbConnection(new HashMap<>());
        // The casts check the concrete class each loader returns. assertSame shows the connection
        // is passed through as is, and the timeout is kept as a boxed Long.
        TcpCardConnectionReestablisher tcp = (TcpCardConnectionReestablisher)
                ReflectionUtil.loadTcpCardConnectionReestablisher(connection, 5000L);
        assertSame(connection, tcp.connection);
        assertEquals(Long.valueOf(5000L), tcp.timeoutInMilliseconds);
        UsbCardConnectionReestablisher usb = (UsbCardConnectionReestablisher)
                ReflectionUtil.loadUsbCardConnectionReestablisher(connection, 7000L);
        assertSame(connection, usb.connection);
        assertEquals(Long.valueOf(7000L), usb.timeoutInMilliseconds);
    }
}
