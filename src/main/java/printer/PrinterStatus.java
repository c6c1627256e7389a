package printer;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * <pre>
 * The printer status.
 * </pre>
 */
public final class PrinterStatus extends
        GeneratedMessageLite<
                PrinterStatus, PrinterStatus.Builder> implements
        MessageLiteOrBuilder {
    public static final int ISHEADOPEN_FIELD_NUMBER = 2;
    public static final int ISONLINE_FIELD_NUMBER = 6;
    public static final int ISPAPEROUT_FIELD_NUMBER = 3;
    public static final int ISREADYTOPRINT_FIELD_NUMBER = 4;
    public static final int ISRECEIVEBUFFERFULL_FIELD_NUMBER = 5;
    public static final int SN_FIELD_NUMBER = 1;
    private static final PrinterStatus DEFAULT_INSTANCE;
    private static volatile Parser<PrinterStatus> PARSER;
    public static PrinterStatus getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * <pre>
     * Whether the print head is open
     * </pre>
     */
    public boolean isHeadOpen() {
        return isHeadOpen_;
    }

    /**
     * <pre>
     * Whether the printer is out of paper
     * </pre>
     */
    public boolean isPaperOut() {
        return isPaperOut_;
    }

    /**
     * <pre>
     * Whether the printer is ready to print
     * </pre>
     */
    public boolean isReadyToPrint() {
        return isReadyToPrint_;
    }

    /**
     * <pre>
     * The receive buffer status. The value is true if the receive buffer is full.
     * </pre>
     */
    public boolean isReceiveBufferFull() {
        return isReceiveBufferFull_;
    }
    static {
        PrinterStatus defaultInstance = new PrinterStatus();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(PrinterStatus.class, defaultInstance);
    }
    private String sn_ = "";
    /**
     * <pre>
     * Indicates if the printer is online or not
     * </pre>
     */
    public boolean isOnline() {
        return isOnline_;
    }

    private PrinterStatus() {
    }
    private boolean isHeadOpen_;
    @Override
    protected final Object dynamicMethod(
            GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new PrinterStatus();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects =
                        new Object[]
                                {
                                        "sn_",
                                        "isHeadOpen_",
                                        "isPaperOut_",
                                        "isReadyToPrint_",
                                        "isReceiveBufferFull_",
                                        "isOnline_",
                                };
                String info =
                        "\u0000\u0006\u0000\u0000\u0001\u0006\u0006\u0000\u0000\u0000\u0001\u0208\u0002\u0007\u0003\u0007\u0004\u0007\u0005\u0007\u0006\u0007";
                return GeneratedMessageLite.newMessageInfo(
                        DEFAULT_INSTANCE,
                        info,
                        objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<PrinterStatus> parser = PARSER;
                if (parser == null) {
                    synchronized (PrinterStatus.class) {
                        parser = PARSER;
                        if (parser == null) {
                            PARSER = parser =
                                    new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return (byte) 1;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
        }
        throw new UnsupportedOperationException();
    }

    /**
     * <pre>
     * The printer status.
     * </pre>
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    PrinterStatus, Builder> implements
            MessageLiteOrBuilder {
        private Builder() {
            super(PrinterStatus.DEFAULT_INSTANCE);
        }
    }
    private boolean isPaperOut_;
    private boolean isReadyToPrint_;
    private boolean isReceiveBufferFull_;
    private boolean isOnline_;

}
