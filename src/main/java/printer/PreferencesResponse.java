package printer;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * <pre>
 * Get preferences response
 * </pre>
 */
public final class PreferencesResponse extends
        GeneratedMessageLite<
                PreferencesResponse, PreferencesResponse.Builder> implements
        MessageLiteOrBuilder {
    private static final PreferencesResponse DEFAULT_INSTANCE;
    private static volatile Parser<PreferencesResponse> PARSER;
    public static PreferencesResponse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    static {
        PreferencesResponse defaultInstance = new PreferencesResponse();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(PreferencesResponse.class, defaultInstance);
    }

    private PreferencesResponse() {
    }
    @Override
    protected final Object dynamicMethod(
            GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new PreferencesResponse();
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
                Parser<PreferencesResponse> parser = PARSER;
                if (parser == null) {
                    synchronized (PreferencesResponse.class) {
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
     * Get preferences response
     * </pre>
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    PreferencesResponse, Builder> implements
            MessageLiteOrBuilder {
        private Builder() {
            super(PreferencesResponse.DEFAULT_INSTANCE);
        }
    }

}
