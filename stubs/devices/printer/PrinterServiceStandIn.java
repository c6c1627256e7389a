// Stand-in for the printer cloud service (a server), for runs and tests.
package printer;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;

import io.grpc.ManagedChannel;
import io.grpc.MethodDescriptor;
import io.grpc.Server;
import io.grpc.ServerServiceDefinition;
import io.grpc.inprocess.InProcessChannelBuilder;
import io.grpc.inprocess.InProcessServerBuilder;
import io.grpc.stub.ServerCalls;
import io.grpc.stub.StreamObserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the printer cloud service, a server that commands printers: an in-process gRPC
 * server answering ListWorkspaces, GetPreferences, ListPrinters and StreamZpl under
 * PrinterServiceGrpc's method descriptors, from the workspaces and printers a run or test adds.
 */
public final class PrinterServiceStandIn implements AutoCloseable {

    private final Map<Long, Workspace> workspaces = new LinkedHashMap<>();
    private final Map<Long, Map<String, Printer>> printers = new LinkedHashMap<>();
    private final List<StreamZplRequest> zplRequests = new ArrayList<>();
    private final String name = InProcessServerBuilder.generateName();
    private final Server server;

    public PrinterServiceStandIn() throws IOException {
        server = InProcessServerBuilder.forName(name).directExecutor().addService(definition()).build().start();
    }

    /** A channel to this server, for PrinterServiceGrpc.newStub. */
    public ManagedChannel newChannel() {
        return InProcessChannelBuilder.forName(name).directExecutor().build();
    }

    /** Adds a workspace (fields 1 workspaceId and 2 name) and returns it. */
    public synchronized Workspace addWorkspace(long id, String workspaceName) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        out.writeInt64(Workspace.WORKSPACEID_FIELD_NUMBER, id);
        out.writeString(Workspace.NAME_FIELD_NUMBER, workspaceName);
        out.flush();
        Workspace workspace = Workspace.getDefaultInstance().getParserForType().parseFrom(bytes.toByteArray());
        workspaces.put(id, workspace);
        printers.putIfAbsent(id, new LinkedHashMap<>());
        return workspace;
    }

    /** Adds a printer under its key to a workspace added before. */
    public synchronized void addPrinter(long workspaceId, String key) {
        printers.get(workspaceId).put(key, Printer.getDefaultInstance());
    }

    /** Every StreamZpl request received so far, in order. */
    public synchronized List<StreamZplRequest> zplRequests() {
        return new ArrayList<>(zplRequests);
    }

    @Override
    public void close() {
        server.shutdownNow();
    }

    private ServerServiceDefinition definition() {
        MethodDescriptor<?, ?> any = PrinterServiceGrpc.getListWorkspacesMethod();
        return ServerServiceDefinition.builder(MethodDescriptor.extractFullServiceName(any.getFullMethodName()))
                .addMethod(PrinterServiceGrpc.getListWorkspacesMethod(), ServerCalls.asyncUnaryCall((request, response) -> {
                    ListWorkspacesResponse.Builder builder = ListWorkspacesResponse.newBuilder();
                    synchronized (this) {
                        workspaces.forEach(builder::putWorkspaces);
                    }
                    answer(response, builder.build());
                }))
                .addMethod(PrinterServiceGrpc.getGetPreferencesMethod(), ServerCalls.asyncUnaryCall(
                        (request, response) -> answer(response, PreferencesResponse.getDefaultInstance())))
                .addMethod(PrinterServiceGrpc.getListPrintersMethod(), ServerCalls.asyncUnaryCall((request, response) -> {
                    ListPrintersResponse.Builder builder = ListPrintersResponse.newBuilder();
                    synchronized (this) {
                        printers.getOrDefault(workspaceId(request), Map.of()).forEach(builder::putPrinters);
                    }
                    answer(response, builder.build());
                }))
                .addMethod(PrinterServiceGrpc.getStreamZplMethod(), ServerCalls.asyncClientStreamingCall(
                        response -> new StreamObserver<StreamZplRequest>() {
                            @Override
                            public void onNext(StreamZplRequest request) {
                                synchronized (PrinterServiceStandIn.this) {
                                    zplRequests.add(request);
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                            }

                            @Override
                            public void onCompleted() {
                                answer(response, StreamZplResponse.getDefaultInstance());
                            }
                        }))
                .build();
    }

    private static <T> void answer(StreamObserver<T> response, T message) {
        response.onNext(message);
        response.onCompleted();
    }

    /** Workspace has no getters: reads field 1 (workspaceId) from its bytes. */
    private static long workspaceId(Workspace workspace) {
        try {
            CodedInputStream in = CodedInputStream.newInstance(workspace.toByteArray());
            for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
                if (WireFormat.getTagFieldNumber(tag) == Workspace.WORKSPACEID_FIELD_NUMBER) {
                    return in.readInt64();
                }
                in.skipField(tag);
            }
            return 0L;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
