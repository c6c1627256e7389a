package printer;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * <pre>
 * The request message for streaming a ZPL print job to a printer.
 * </pre>
 */
public final class StreamZplRequest extends
        GeneratedMessageLite<
                StreamZplRequest, StreamZplRequest.Builder> implements
        MessageLiteOrBuilder {
    public static final int PRINTERUNIQUEID_FIELD_NUMBER = 1;
    public static final int ZPL_FIELD_NUMBER = 2;
    private static final StreamZplRequest DEFAULT_INSTANCE;
    private static volatile Parser<StreamZplRequest> PARSER;
    public static StreamZplRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    static {
        StreamZplRequest defaultInstance = new StreamZplRequest();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(StreamZplRequest.class, defaultInstance);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    private String printerUniqueId_ = "";
    private ByteString zpl_ = ByteString.EMPTY;

    private StreamZplRequest() {
    }

    /**
     * The unique identifier of the printer to stream the ZPL print job to.
     */

    private void setPrinterUniqueId(
            String value) {
        value.getClass();
        printerUniqueId_ = value;
    }

    /**
     * <pre>
     * The request message for streaming a ZPL print job to a printer.
     * </pre>
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    StreamZplRequest, Builder> implements
            MessageLiteOrBuilder {
        private Builder() {
            super(StreamZplRequest.DEFAULT_INSTANCE);
        }

        /**
         * The unique identifier of the printer to stream the ZPL print job to.
         */

        public Builder setPrinterUniqueId(
                String value) {
            copyOnWrite();
            instance.setPrinterUniqueId(value);
            return this;
        }

        public Builder setZpl(ByteString value) {
            copyOnWrite();
            instance.setZpl(value);
            return this;
        }

    }

    @Override
    protected final Object dynamicMethod(
            GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new StreamZplRequest();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects =
                        new Object[]
                                {
                                        "printerUniqueId_",
                                        "zpl_",
                                };
                String info =
                        "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0208\u0002\n";
                return GeneratedMessageLite.newMessageInfo(
                        DEFAULT_INSTANCE,
                        info,
                        objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<StreamZplRequest> parser = PARSER;
                if (parser == null) {
                    synchronized (StreamZplRequest.class) {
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
     * The ZPL print job to be streamed to the printer.
     * </pre>
     */
    private void setZpl(ByteString value) {
        value.getClass();
        zpl_=value;
    }
}
