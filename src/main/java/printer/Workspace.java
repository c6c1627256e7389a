package printer;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * *************************************************************
 * Workspace
 * *************************************************************
 */
public final class Workspace extends
        GeneratedMessageLite<
                Workspace, Workspace.Builder> implements
        MessageLiteOrBuilder {
    public static final int AVATAR_FIELD_NUMBER = 3;
    public static final int CATEGORY_FIELD_NUMBER = 5;
    public static final int CREATEDDATE_FIELD_NUMBER = 10;
    public static final int ISDEFAULT_FIELD_NUMBER = 8;
    public static final int LASTPRINTDATE_FIELD_NUMBER = 7;
    public static final int LASTUPDATEDATE_FIELD_NUMBER = 6;
    public static final int NAME_FIELD_NUMBER = 2;
    public static final int OWNERID_FIELD_NUMBER = 9;
    public static final int SIZE_FIELD_NUMBER = 4;
    public static final int WORKSPACEID_FIELD_NUMBER = 1;
    private static final Workspace DEFAULT_INSTANCE;
    private static volatile Parser<Workspace> PARSER;
    public static Workspace getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * *************************************************************
     * Workspace
     * *************************************************************
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    Workspace, Builder> implements
            MessageLiteOrBuilder {

        private Builder() {
            super(Workspace.DEFAULT_INSTANCE);
        }

    }
    static {
        Workspace defaultInstance = new Workspace();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Workspace.class, defaultInstance);
    }
    private long workspaceId_;

    private Workspace() {
        name_ = "";
        avatar_ = "";
        category_ = "";
        lastUpdateDate_ = "";
        lastPrintDate_ = "";
        ownerId_ = "";
        createdDate_ = "";
    }
    private String name_;
    @Override
    protected final Object dynamicMethod(
            GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new Workspace();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects =
                        new Object[]
                                {
                                        "workspaceId_",
                                        "name_",
                                        "avatar_",
                                        "size_",
                                        "category_",
                                        "lastUpdateDate_",
                                        "lastPrintDate_",
                                        "isDefault_",
                                        "ownerId_",
                                        "createdDate_",
                                };
                String info =
                        "\u0000\n\u0000\u0000\u0001\n\n\u0000\u0000\u0000\u0001\u0002\u0002\u0208\u0003\u0208\u0004\u0002\u0005\u0208\u0006\u0208\u0007\u0208\b\u0007\t\u0208\n\u0208";
                return GeneratedMessageLite.newMessageInfo(
                        DEFAULT_INSTANCE,
                        info,
                        objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<Workspace> parser = PARSER;
                if (parser == null) {
                    synchronized (Workspace.class) {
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

    private String avatar_;
    private long size_;
    private String category_;
    private String lastUpdateDate_;
    private String lastPrintDate_;
    private boolean isDefault_;
    private String ownerId_;
    private String createdDate_;
}
