/*
 * Runs the asynchronous PrinterServiceGrpc stub against a PrinterServiceStandIn that is seeded
 * with workspaces 1 "Home" and 2 "Shop" and three printers, over the channel the service creates.
 * into turns each call's answer into a CompletableFuture, and get waits up to five seconds, so a
 * call that never answers fails instead of hanging. After each test the channel is shut down and
 * the service closed.
 */
package printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;
import com.google.protobuf.Empty;

import io.grpc.ManagedChannel;
import io.grpc.stub.StreamObserver;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PrinterServiceTest {

    private PrinterServiceStandIn service;
    private ManagedChannel channel;
    private PrinterServiceGrpc.PrinterServiceStub stub;
    private Workspace home;

    @Before
    public void setUp() throws Exception {
        service = new PrinterServiceStandIn();
        // addWorkspace returns the stored Workspace. It is kept to compare with the listed entry
        // and to serve as the listPrinters request.
        home = service.addWorkspace(1L, "Home");
        service.addWorkspace(2L, "Shop");
        service.addPrinter(1L, "desk");
        service.addPrinter(1L, "garage");
        service.addPrinter(2L, "counter");
        channel = service.newChannel();
        stub = PrinterServiceGrpc.newStub(channel);
    }

    @After
    public void tearDown() {
        channel.shutdownNow();
        service.close();
    }

    @Test
    public void listWorkspaces() throws Exception {
        CompletableFuture<ListWorkspacesResponse> answer = new CompletableFuture<>();
        stub.listWorkspaces(Empty.getDefaultInstance(), into(answer));
        ListWorkspacesResponse response = get(answer);
        // The workspaces map is keyed by workspace id.
        assertEquals(Set.of(1L, 2L), response.getWorkspacesMap().keySet());
        assertEquals(home, response.getWorkspaces(1L));
    }

    @Test
    public void getPreferences() throws Exception {
        CompletableFuture<PreferencesResponse> answer = new CompletableFuture<>();
        stub.getPreferences(Empty.getDefaultInstance(), into(answer));
        assertEquals(PreferencesResponse.getDefaultInstance(), get(answer));
    }

    @Test
    public void listPrintersOfTheAskedWorkspace() throws Exception {
        CompletableFuture<ListPrintersResponse> answer = new CompletableFuture<>();
        // The request is the Home workspace itself, and only the printers added under id 1 come
        // back.
        stub.listPrinters(home, into(answer));
        ListPrintersResponse response = get(answer);
        assertEquals(Set.of("desk", "garage"), response.getPrintersMap().keySet());
        assertTrue(response.containsPrinters("desk"));
    }

    @Test
    public void streamZplSendsEveryChunk() throws Exception {
        CompletableFuture<StreamZplResponse> answer = new CompletableFuture<>();
        // A client stream: requests are pushed through the returned observer, and the single
        // response comes only after onCompleted.
        StreamObserver<StreamZplRequest> requests = stub.streamZpl(into(answer));
        List<StreamZplRequest> sent = List.of(chunk("^XA"), chunk("^FO50,50^FDHello^FS"), chunk("^XZ"));
        sent.forEach(requests::onNext);
        requests.onCompleted();
        assertEquals(StreamZplResponse.getDefaultInstance(), get(answer));
        // zplRequests holds what the service received. List equality shows every chunk arrived in
        // order, with none merged or dropped.
        assertEquals(sent, service.zplRequests());
    }

    private static StreamZplRequest chunk(String zpl) {
        return StreamZplRequest.newBuilder().setPrinterUniqueId("desk")
                .setZpl(ByteString.copyFromUtf8(zpl)).build();
    }

    private static <T> T get(CompletableFuture<T> answer) throws Exception {
        return answer.get(5, TimeUnit.SECONDS);
    }

    private static <T> StreamObserver<T> into(CompletableFuture<T> answer) {
        return new StreamObserver<T>() {
            @Override
            public void onNext(T value) {
                // Only the first value counts, because complete does nothing once the future is
                // done.
                answer.complete(value);
            }

            @Override
            public void onError(Throwable t) {
                answer.completeExceptionally(t);
            }

            // Completion without a value leaves the future pending, so get would time out after
            // five seconds.
            @Override
            public void onCompleted() {
            }
        };
    }
}
