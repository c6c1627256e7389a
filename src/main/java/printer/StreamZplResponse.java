package printer;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * <pre>
 * The response message for streaming a ZPL print job to a printer.
 * </pre>
 */
public final class StreamZplResponse extends
        GeneratedMessageLite<
                StreamZplResponse, StreamZplResponse.Builder> implements
        MessageLiteOrBuilder {
    private static final StreamZplResponse DEFAULT_INSTANCE;
    private static volatile Parser<StreamZplResponse> PARSER;
    public static StreamZplResponse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    static {
        StreamZplResponse defaultInstance = new StreamZplResponse();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(StreamZplResponse.class, defaultInstance);
    }

    private StreamZplResponse() {
    }
    @Override
    protected final Object dynamicMethod(
            GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new StreamZplResponse();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = null;
                String info =
                        "\u0000\u0000";
                return GeneratedMessageLite.newMessageInfo(
                        DEFAULT_INSTANCE,
                        info,
                        objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<StreamZplResponse> parser = PARSER;
                if (parser == null) {
                    synchronized (StreamZplResponse.class) {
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
     * The response message for streaming a ZPL print job to a printer.
     * </pre>
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    StreamZplResponse, Builder> implements
            MessageLiteOrBuilder {
        private Builder() {
            super(StreamZplResponse.DEFAULT_INSTANCE);
        }
    }

}
