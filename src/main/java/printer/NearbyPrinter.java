package printer;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * *************************************************************
 * Nearby printers
 * *************************************************************
 */
public final class NearbyPrinter extends
        GeneratedMessageLite<
                NearbyPrinter, NearbyPrinter.Builder> implements
        MessageLiteOrBuilder {
    public static final int ADDRESS_FIELD_NUMBER = 1;
    public static final int MACADDRESS_FIELD_NUMBER = 2;
    public static final int STRENGTH_FIELD_NUMBER = 3;
    private static final NearbyPrinter DEFAULT_INSTANCE;
    private static volatile Parser<NearbyPrinter> PARSER;
    public String getMacAddress() {
        return macAddress_;
    }
    public static NearbyPrinter getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    static {
        NearbyPrinter defaultInstance = new NearbyPrinter();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(NearbyPrinter.class, defaultInstance);
    }
    private String address_ = "";

    private NearbyPrinter() {
    }
    private String macAddress_ = "";
    @Override
    protected final Object dynamicMethod(
            GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new NearbyPrinter();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects =
                        new Object[]
                                {
                                        "address_",
                                        "macAddress_",
                                        "strength_",
                                };
                String info =
                        "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u0208\u0002\u0208\u0003\u0004";
                return GeneratedMessageLite.newMessageInfo(
                        DEFAULT_INSTANCE,
                        info,
                        objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<NearbyPrinter> parser = PARSER;
                if (parser == null) {
                    synchronized (NearbyPrinter.class) {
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
    private int strength_;

    /**
     * *************************************************************
     * Nearby printers
     * *************************************************************
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    NearbyPrinter, Builder> implements
            MessageLiteOrBuilder {
        private Builder() {
            super(NearbyPrinter.DEFAULT_INSTANCE);
        }
    }

}
