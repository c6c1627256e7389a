/*
 * Writes protobuf wire bytes by hand with CodedOutputStream, using the generated field-number
 * constants, then parses them with each message's own parser. The checks show that written fields
 * read back, that unwritten booleans read as false, and that serialising again gives identical
 * bytes. That last check only holds if the fields are written in the order the generated code
 * writes them.
 */
package printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class PrinterMessagesTest {

    @Test
    public void nearbyPrinterFromBytes() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        out.writeString(NearbyPrinter.ADDRESS_FIELD_NUMBER, "192.168.1.20");
        out.writeString(NearbyPrinter.MACADDRESS_FIELD_NUMBER, "02:00:00:12:34:56");
        // writeInt32 encodes -58 sign-extended to ten bytes, the same way a generated int32 field
        // does, so the round trip stays byte-equal.
        out.writeInt32(NearbyPrinter.STRENGTH_FIELD_NUMBER, -58);
        // CodedOutputStream buffers its writes, so without flush the byte array would still be
        // empty.
        out.flush();
        NearbyPrinter printer = NearbyPrinter.getDefaultInstance().getParserForType().parseFrom(bytes.toByteArray());
        assertEquals("02:00:00:12:34:56", printer.getMacAddress());
        assertArrayEquals(bytes.toByteArray(), printer.toByteArray());
    }

    @Test
    public void printerStatusFromBytes() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        out.writeString(PrinterStatus.SN_FIELD_NUMBER, "SN-0001");
        out.writeBool(PrinterStatus.ISHEADOPEN_FIELD_NUMBER, true);
        out.writeBool(PrinterStatus.ISREADYTOPRINT_FIELD_NUMBER, true);
        out.writeBool(PrinterStatus.ISONLINE_FIELD_NUMBER, true);
        out.flush();
        PrinterStatus status = PrinterStatus.getDefaultInstance().getParserForType().parseFrom(bytes.toByteArray());
        assertTrue(status.isHeadOpen());
        // isPaperOut and isReceiveBufferFull were never written, so they read as the default
        // false.
        assertFalse(status.isPaperOut());
        assertTrue(status.isReadyToPrint());
        assertFalse(status.isReceiveBufferFull());
        assertTrue(status.isOnline());
        assertArrayEquals(bytes.toByteArray(), status.toByteArray());
    }
}
