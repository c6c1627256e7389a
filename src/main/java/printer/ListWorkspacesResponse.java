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
 * List workspaces response
 * </pre>
 */
public final class ListWorkspacesResponse extends
        GeneratedMessageLite<
                ListWorkspacesResponse, ListWorkspacesResponse.Builder> implements
        MessageLiteOrBuilder {
    private static final class DefaultEntryHolder {
        static final MapEntryLite<Long, Workspace> defaultEntry =
                MapEntryLite
                        .newDefaultInstance(
                                WireFormat.FieldType.INT64,
                                0L,
                                WireFormat.FieldType.MESSAGE,
                                Workspace.getDefaultInstance());
    }

    /**
     * List workspaces response builder.
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    ListWorkspacesResponse, Builder> implements
            MessageLiteOrBuilder {
        /**
         * map&lt;int64, Workspace&gt; workspaces = 1;
         */
        public Map<Long, Workspace> getWorkspacesMap() {
            return Collections.unmodifiableMap(
                    instance.getWorkspacesMap());
        }

        /**
         * map&lt;int64, Workspace&gt; workspaces = 1;
         */
        public Workspace getWorkspaces(
                long key) {
            Map<Long, Workspace> map =
                    instance.getWorkspacesMap();
            if (!map.containsKey(key)) {
                throw new IllegalArgumentException();
            }
            return map.get(key);
        }

        private Builder() {
            super(ListWorkspacesResponse.DEFAULT_INSTANCE);
        }

        /**
         * map&lt;int64, Workspace&gt; workspaces = 1;
         */

        public Builder putWorkspaces(
                long key,
                Workspace value) {
            if (value == null) {
                throw new NullPointerException();
            }
            copyOnWrite();
            instance.getMutableWorkspacesMap().put(key, value);
            return this;
        }

    }
    /**
     * Read-only access to the backing map field.
     */
    private MapFieldLite<Long, Workspace> internalGetWorkspaces() {
        return workspaces_;
    }

    public static final int WORKSPACES_FIELD_NUMBER = 1;
    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static ListWorkspacesResponse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static final ListWorkspacesResponse DEFAULT_INSTANCE;
    private static volatile Parser<ListWorkspacesResponse> PARSER;static {
        ListWorkspacesResponse defaultInstance = new ListWorkspacesResponse();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(ListWorkspacesResponse.class, defaultInstance);
    }

    private ListWorkspacesResponse() {
    }
    private MapFieldLite<Long, Workspace> workspaces_ = MapFieldLite.emptyMapField();

    /**
     * map&lt;int64, Workspace&gt; workspaces = 1;
     */
    private Map<Long, Workspace> getMutableWorkspacesMap() {
        return internalGetMutableWorkspaces();
    }

    /**
     * Makes the backing map field mutable before returning it.
     */
    private MapFieldLite<Long, Workspace> internalGetMutableWorkspaces() {
        if (!workspaces_.isMutable()) {
            workspaces_ = workspaces_.mutableCopy();
        }
        return workspaces_;
    }

    public Workspace getWorkspaces(
            long key) {
        Map<Long, Workspace> map =
                internalGetWorkspaces();
        if (!map.containsKey(key)) {
            throw new IllegalArgumentException();
        }
        return map.get(key);
    }
    @Override
    protected final Object dynamicMethod(
            GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new ListWorkspacesResponse();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects =
                        new Object[]
                                {
                                        "workspaces_",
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
                Parser<ListWorkspacesResponse> parser = PARSER;
                if (parser == null) {
                    synchronized (ListWorkspacesResponse.class) {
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
     * map&lt;int64, Workspace&gt; workspaces = 1;
     */
    public Map<Long, Workspace> getWorkspacesMap() {
        return Collections.unmodifiableMap(
                internalGetWorkspaces());
    }
}
