package printer;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * <pre>
 * A printer.
 * </pre>
 */
public final class Printer extends
        GeneratedMessageLite<
                Printer, Printer.Builder> implements
        MessageLiteOrBuilder {
    private static final Printer DEFAULT_INSTANCE;
    private static volatile Parser<Printer> PARSER;
    public static Printer getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    static {
        Printer defaultInstance = new Printer();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Printer.class, defaultInstance);
    }

    private Printer() {
    }
    @Override
    protected final Object dynamicMethod(
            GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new Printer();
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
                Parser<Printer> parser = PARSER;
                if (parser == null) {
                    synchronized (Printer.class) {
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
     * A printer.
     * </pre>
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    Printer, Builder> implements
            MessageLiteOrBuilder {
        private Builder() {
            super(Printer.DEFAULT_INSTANCE);
        }
    }

}
