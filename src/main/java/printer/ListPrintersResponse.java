package printer;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MapEntryLite;
import com.google.protobuf.MapFieldLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.WireFormat;

import java.util.Collections;
import java.util.Map;

/**
 * <pre>
 * List printers in a workspace response
 * </pre>
 */
public final class ListPrintersResponse extends
        GeneratedMessageLite<
                ListPrintersResponse, ListPrintersResponse.Builder> implements
        MessageLiteOrBuilder {
    public static final int PRINTERS_FIELD_NUMBER = 1;
    private static final ListPrintersResponse DEFAULT_INSTANCE;
    private static volatile Parser<ListPrintersResponse> PARSER;
    public static ListPrintersResponse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    static {
        ListPrintersResponse defaultInstance = new ListPrintersResponse();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(ListPrintersResponse.class, defaultInstance);
    }

    private MapFieldLite<String, Printer> printers_ = MapFieldLite.emptyMapField();

    /**
     * Read-only access to the backing map field.
     */
    private MapFieldLite<String, Printer> internalGetPrinters() {
        return printers_;
    }

    /**
     * Makes the backing map field mutable before returning it.
     */
    private MapFieldLite<String, Printer> internalGetMutablePrinters() {
        if (!printers_.isMutable()) {
            printers_ = printers_.mutableCopy();
        }
        return printers_;
    }

    private Map<String, Printer> getMutablePrintersMap() {
        return internalGetMutablePrinters();
    }

    /**
     * <pre>
     * List printers in a workspace response
     * </pre>
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    ListPrintersResponse, Builder> implements
            MessageLiteOrBuilder {
        private Builder() {
            super(ListPrintersResponse.DEFAULT_INSTANCE);
        }

        /**
         * map&lt;string, Printer&gt; printers = 1;
         */

        public Builder putPrinters(
                String key,
                Printer value) {
            if (key == null) {
                throw new NullPointerException();
            }
            if (value == null) {
                throw new NullPointerException();
            }
            copyOnWrite();
            instance.getMutablePrintersMap().put(key, value);
            return this;
        }

    }

    private static final class DefaultEntryHolder {
        static final MapEntryLite<String, Printer> defaultEntry =
                MapEntryLite
                        .newDefaultInstance(
                                WireFormat.FieldType.STRING,
                                "",
                                WireFormat.FieldType.MESSAGE,
                                Printer.getDefaultInstance());
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    private ListPrintersResponse() {
    }

    @Override
    protected final Object dynamicMethod(
            GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new ListPrintersResponse();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects =
                        new Object[]
                                {
                                        "printers_",
                                        DefaultEntryHolder.defaultEntry,
                                };
                String info =
                        "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0001\u0000\u0000\u00012";
                return GeneratedMessageLite.newMessageInfo(
                        DEFAULT_INSTANCE,
                        info,
                        objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<ListPrintersResponse> parser = PARSER;
                if (parser == null) {
                    synchronized (ListPrintersResponse.class) {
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

    public boolean containsPrinters(
            String key) {
        if (key == null) {
            throw new NullPointerException();
        }
        return internalGetPrinters().containsKey(key);
    }
    /**
     * map&lt;string, Printer&gt; printers = 1;
     */
    public Map<String, Printer> getPrintersMap() {
        return Collections.unmodifiableMap(
                internalGetPrinters());
    }
    /**
     * map&lt;string, Printer&gt; printers = 1;
     */

    public Printer getPrinters(
            String key) {
        if (key == null) {
            throw new NullPointerException();
        }
        Map<String, Printer> map =
                internalGetPrinters();
        if (!map.containsKey(key)) {
            throw new IllegalArgumentException();
        }
        return map.get(key);
    }
}
