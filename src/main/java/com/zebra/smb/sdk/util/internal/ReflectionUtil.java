package com.zebra.smb.sdk.util.internal;

import com.zebra.smb.sdk.Connection;
import com.zebra.smb.sdk.ConnectionReestablisher;
import com.zebra.smb.sdk.DiscoveredPrinter;
import com.zebra.smb.sdk.graphics.ZebraImageI;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Reaches SDK classes by name at run time. Most helpers swallow failures and return "", false or
 * null instead of throwing.
 */
public class ReflectionUtil {

    // scans directory recursively for compiled java classes and loads them by their full package/class name
    private static List<Class<?>> findClasses(File directory, String packageName) throws ClassNotFoundException {
        List<Class<?>> classes = new ArrayList<>();
        if (!directory.exists()) {
            return classes;
        }
        File[] files = directory.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                classes.addAll(findClasses(file, packageName + "." + file.getName()));
            }
            else if (file.getName().endsWith(".class")) {
                // Strips the 6-character ".class" suffix, e.g. "Foo.class" becomes "Foo". Nested
                // classes named with '$' are loaded as well.
                classes.add(Class.forName(packageName + '.' + file.getName().substring(0, file.getName().length() - 6)));
            }
        }
        return classes;
    }

    // does lookup for classes in a package and returns Class objects
    private static Class<?>[] getClasses(String packageName) throws IOException, ClassNotFoundException {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        String path = packageName.replace('.', '/');
        URL resource = classLoader.getResource(path);

        List<Class<?>> classes = new ArrayList<>();

        if (resource != null && resource.getProtocol().equals("jar")) {
            String decodedPath = URLDecoder.decode(resource.getFile(), "UTF-8");
            // Drops the 5-character "file:" prefix and everything from "!" on, e.g.
            // "file:/app/lib.jar!/com/x" gives "/app/lib.jar". Decoding first turns escapes such
            // as %20 back into spaces.
            String jarPath = decodedPath.substring(5, decodedPath.indexOf("!"));

            try (JarFile jar = new JarFile(jarPath)) {
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    String name = entries.nextElement().getName();
                    // startsWith also accepts entries in subpackages, so their classes are
                    // returned too.
                    if (name.startsWith(path) && name.length() > path.length() + 5 && name.endsWith(".class")) {
                        String className = name.replace('/', '.');
                        // Class.forName uses this class's loader, not the context loader the
                        // resource came from.
                        classes.add(Class.forName(className.substring(0, className.length() - 6)));
                    }
                }
            }
        }
        else {
            // Every classpath root holding the package is scanned, so a class present in two roots
            // appears twice in the array.
            Enumeration<URL> enumeration = classLoader.getResources(path);
            List<File> dirs = new ArrayList<>();
            while (enumeration.hasMoreElements()) {
                URL elem = enumeration.nextElement();
                dirs.add(new File(elem.getFile()));
            }
            for (File directory : dirs) {
                classes.addAll(findClasses(directory, packageName));
            }
        }
        return classes.toArray(new Class[classes.size()]);
    }

    /**
     * Gets the set of classes within a package.
     *
     * @param packageName the package name to search
     * @return a set of classes within a package
     */
    public static Set<Class<?>> getClassesInPackage(String packageName) throws IOException, ClassNotFoundException {
        // The set collapses duplicates from several roots; no order is kept.
        return new HashSet<>(Arrays.asList(getClasses(packageName)));
    }

    /**
     * Similar to getClassesInPackage but will only return non-abstract classes that are instances (extend) superclass
     * @param packageName the package name to search
     * @param superclass the super class
     * @return a set of classes within a package
     */
    public static Set<Class<?>> getClassesInPackageExtending(String packageName, Class<?> superclass) throws IOException, ClassNotFoundException {
        Set<Class<?>> result = getClassesInPackage(packageName);
        for (Iterator<Class<?>> iterator = result.iterator(); iterator.hasNext();) {
            Class<?> cls = iterator.next();
            // Interfaces carry the abstract modifier, so they are removed here too.
            if (Modifier.isAbstract(cls.getModifiers()) || !superclass.isAssignableFrom(cls)) {
                iterator.remove();
            }
        }

        return result;
    }

    /**
     * Returns the ADDRESS entry of the first USB printer whose SERIAL_NUMBER matches, ignoring
     * case. Returns "" on no match or on any failure.
     */
    public static String getSymbolicNameFromSerialNumber(String serialNumberLabel) {
        String serialNumber = "";
        try {
            // Obtain the USB printers using reflection
            Class<?> usbDiscovererClass = Class.forName("com.zebra.sdk.printer.discovery.UsbDiscoverer");
            Method getUsbPrintersMethod = usbDiscovererClass.getDeclaredMethod("getZebraUsbPrinters");

            // Invoke the method and cast the result appropriately
            DiscoveredPrinter[] discoveredPrinterArray = (DiscoveredPrinter[]) getUsbPrintersMethod.invoke(null);

            // Return the address of the first printer whose serial number matches
            for (DiscoveredPrinter discoveredPrinter : discoveredPrinterArray) {
                Map<String, String> discoveryDataMap = discoveredPrinter.getDiscoveryDataMap();

                String settingsValue = discoveryDataMap.get("SERIAL_NUMBER");
                // Called on the label, so a printer without a SERIAL_NUMBER entry simply does not
                // match. A null label throws inside the try and yields "".
                if (serialNumberLabel.equalsIgnoreCase(settingsValue)) {
                    return discoveryDataMap.get("ADDRESS");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serialNumber;
    }

    public static Map<String, String> invokeUsbConnection_getConnectionAttributes(Connection connection) throws IOException {
        try {
            // Obtain the UsbConnection class using reflection
            Class<?> usbConnectionClass = Class.forName("com.zebra.sdk.comm.UsbConnection");
            // getDeclaredMethod finds only methods declared on UsbConnection itself, not inherited
            // ones.
            Method method = usbConnectionClass.getDeclaredMethod("getConnectionAttributes");

            // getConnectionAttributes method may be private, making it accessible for invocation
            method.setAccessible(true);

            // Failures are wrapped in IOException carrying the cause's message, or their own when
            // they have no cause. For an InvocationTargetException the cause is what
            // getConnectionAttributes threw.
            Object result = method.invoke(connection);
            // A null or non-Map result gives null. Key and value types are not checked, so a wrong
            // entry type only fails when it is used.
            if (result instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, String> resultMap = (Map<String, String>) result;
                return resultMap;
            } else {
                // the result is not a map
                return null;
            }

        } catch (Exception e) {
            throw new IOException(e.getCause() != null ? e.getCause().getLocalizedMessage() : e.getLocalizedMessage(), e);
        }
    }

    /*
     * Returns a ZebraImageI object from an input stream
     * @param is The stream containing the image data
     * @return the ZebraImageI object decoded from the stream provided
     */
    public static ZebraImageI invokeZebraImageFactory_getImage(InputStream is) throws IOException {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        try {
            // Loaded through the context class loader rather than Class.forName.
            Class<?> zebraImageFactoryClass = classLoader.loadClass("com.zebra.sdk.graphics.ZebraImageFactory");

            //Note the getMethod call has two arguments:
            //the method name and the method's parameter types. We need to pass what the actual parameter types are.
            Method getImageMethod = zebraImageFactoryClass.getMethod("getImage", InputStream.class);
            // getImage is static, hence the null receiver.
            ZebraImageI printerImageObject = (ZebraImageI) getImageMethod.invoke(null, is);
            return printerImageObject;
        } catch (Exception e) {
            throw new IOException(e.getCause() != null ? e.getCause().getLocalizedMessage() : e.getLocalizedMessage(), e);
        }
    }

    /*
     * Returns a ZebraImageI object from a path
     * @param path The full path to the image file
     * @return the ZebraImageI object decoded from the file provided
     */
    public static ZebraImageI invokeZebraImageFactory_getImage(String path) throws IOException {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        try {
            Class<?> zebraImageFactoryClass = classLoader.loadClass("com.zebra.sdk.graphics.ZebraImageFactory");

            //Note the getMethod call has two arguments:
            //the method name and the method's parameter types. We need to pass what the actual parameter types are.
            Method getImageMethod = zebraImageFactoryClass.getMethod("getImage", String.class);
            ZebraImageI printerImageObject = (ZebraImageI) getImageMethod.invoke(null, path);

            return printerImageObject;
        } catch (Exception e) {
            throw new IOException(e.getCause() != null ? e.getCause().getLocalizedMessage() : e.getLocalizedMessage(), e);
        }
    }

    /**
     * A class that cannot be loaded counts as "not a driver connection" rather than an error.
     */
    public static boolean isDriverConnection(Connection connection) {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        try {
            Class<?> driverPrinterConnectionClass = classLoader.loadClass("com.zebra.sdk.comm.DriverPrinterConnection");
            return driverPrinterConnectionClass.isInstance(connection);
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * A class that cannot be loaded counts as "not a USB connection" rather than an error.
     */
    public static boolean isUsbConnection(Connection connection) {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        try {
            Class<?> usbConnectionClass = classLoader.loadClass("com.zebra.sdk.comm.UsbConnection");
            return usbConnectionClass.isInstance(connection);
        } catch (Exception ex) {
            return false;
        }
    }

    public static ConnectionReestablisher loadTcpCardConnectionReestablisher(Connection connection, long printerConnectedTimeoutInMilliseconds) {
        try {
            Class<?> tcpCardConnectionReestablisherClass = Class.forName("com.zebra.sdk.common.card.comm.internal.TcpCardConnectionReestablisher");
            // The constructor takes a boxed Long, so Long.class must be named here; long.class
            // would not match it.
            Constructor<?> constructor = tcpCardConnectionReestablisherClass.getDeclaredConstructor(Connection.class, Long.class);

            constructor.setAccessible(true);

            return ((ConnectionReestablisher)constructor.newInstance(connection, Long.valueOf(printerConnectedTimeoutInMilliseconds)));
        } catch (Exception e) {
            // Any failure gives null, so callers must check the result.
            return null;
        }
    }

    /**
     * Returns null on any failure. The long argument is autoboxed to the Long parameter.
     */
    public static ConnectionReestablisher loadUsbCardConnectionReestablisher(Connection connection, long printerConnectedTimeoutInMilliseconds) {
        try {
            Class<?> usbCardConnectionReestablisherClass = Class.forName("com.zebra.sdk.common.card.comm.internal.UsbCardConnectionReestablisher");
            // Obtain the constructor by matching the parameter types (Connection and Long)
            Constructor<?> constructor = usbCardConnectionReestablisherClass.getDeclaredConstructor(Connection.class, Long.class);

            // The constructor may not be public, so make it accessible for invocation
            constructor.setAccessible(true);

            // Instantiate UsbCardConnectionReestablisher, passing the connection and the long value
            return (ConnectionReestablisher) constructor.newInstance(connection, printerConnectedTimeoutInMilliseconds);
        }
        catch (Exception ex) {
            return null;
        }
    }
}
