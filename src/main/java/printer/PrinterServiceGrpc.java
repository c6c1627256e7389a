/*
 * Client-side gRPC bindings for the printer service. Four static getters lazily build and cache
 * one MethodDescriptor each, pairing a request and a response message type with protobuf-lite
 * marshallers made from those types' default instances. Three of the calls are unary and StreamZpl
 * is client-streaming. newStub wraps a Channel in a PrinterServiceStub, whose call methods fetch
 * the matching descriptor, open a new call with the stub's CallOptions and pass it to ClientCalls.
 * Descriptors are built on first use, so the getters need no setup call first.
 */
package printer;

import com.google.protobuf.Empty;

import io.grpc.MethodDescriptor;

/**
 * <pre>
 * The printer service definition.
 * </pre>
 */
public final class PrinterServiceGrpc {

  /**
   * Private constructor, so the class is used only through its static members.
   */
  private PrinterServiceGrpc() {}

  // Method descriptors, created lazily on first use.
  private static volatile io.grpc.MethodDescriptor<Empty,
      ListWorkspacesResponse> getListWorkspacesMethod;

  public static io.grpc.MethodDescriptor<Empty, ListWorkspacesResponse> getListWorkspacesMethod() {
    // The volatile field is read once into this local so the fast path costs one volatile read and
    // returns exactly the value it checked.
    io.grpc.MethodDescriptor<Empty, ListWorkspacesResponse> getListWorkspacesMethod;
    if ((getListWorkspacesMethod = PrinterServiceGrpc.getListWorkspacesMethod) == null) {
      synchronized (PrinterServiceGrpc.class) {
        // Checked again under the class lock so that two threads that both saw null still build
        // only one descriptor; the volatile write then publishes the finished object.
        if ((getListWorkspacesMethod = PrinterServiceGrpc.getListWorkspacesMethod) == null) {
          // With an empty service name, generateFullMethodName joins "" and "ListWorkspaces" with
          // a slash, giving "/ListWorkspaces", and the server must route that exact name.
          PrinterServiceGrpc.getListWorkspacesMethod = getListWorkspacesMethod =
              MethodDescriptor.<Empty, ListWorkspacesResponse>newBuilder()
              .setType(MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(MethodDescriptor.generateFullMethodName("", "ListWorkspaces"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Empty.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  ListWorkspacesResponse.getDefaultInstance()))
              .build();
        }
      }
    }
    return getListWorkspacesMethod;
  }

  private static volatile io.grpc.MethodDescriptor<Empty,
      PreferencesResponse> getGetPreferencesMethod;

  public static io.grpc.MethodDescriptor<Empty,
      PreferencesResponse> getGetPreferencesMethod() {
    io.grpc.MethodDescriptor<Empty, PreferencesResponse> getGetPreferencesMethod;
    if ((getGetPreferencesMethod = PrinterServiceGrpc.getGetPreferencesMethod) == null) {
      synchronized (PrinterServiceGrpc.class) {
        // Same double-checked lazy build as ListWorkspaces; the descriptor becomes
        // "/GetPreferences" and decodes replies against the PreferencesResponse default instance.
        if ((getGetPreferencesMethod = PrinterServiceGrpc.getGetPreferencesMethod) == null) {
          PrinterServiceGrpc.getGetPreferencesMethod = getGetPreferencesMethod =
              MethodDescriptor.<Empty, PreferencesResponse>newBuilder()
              .setType(MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(MethodDescriptor.generateFullMethodName("", "GetPreferences"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Empty.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  PreferencesResponse.getDefaultInstance()))
              .build();
        }
      }
    }
    return getGetPreferencesMethod;
  }

  private static volatile io.grpc.MethodDescriptor<Workspace,
      ListPrintersResponse> getListPrintersMethod;

  /**
   * The request is a whole Workspace message, so the workspace whose printers are listed is picked
   * by what the caller puts in that message.
   */
  public static io.grpc.MethodDescriptor<Workspace, ListPrintersResponse> getListPrintersMethod() {
    io.grpc.MethodDescriptor<Workspace, ListPrintersResponse> getListPrintersMethod;
    if ((getListPrintersMethod = PrinterServiceGrpc.getListPrintersMethod) == null) {
      synchronized (PrinterServiceGrpc.class) {
        if ((getListPrintersMethod = PrinterServiceGrpc.getListPrintersMethod) == null) {
          PrinterServiceGrpc.getListPrintersMethod = getListPrintersMethod =
              MethodDescriptor.<Workspace, ListPrintersResponse>newBuilder()
              .setType(MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(MethodDescriptor.generateFullMethodName("", "ListPrinters"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Workspace.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  ListPrintersResponse.getDefaultInstance()))
              .build();
        }
      }
    }
    return getListPrintersMethod;
  }

  private static volatile io.grpc.MethodDescriptor<StreamZplRequest,
      StreamZplResponse> getStreamZplMethod;

  public static io.grpc.MethodDescriptor<StreamZplRequest,
      StreamZplResponse> getStreamZplMethod() {
    io.grpc.MethodDescriptor<StreamZplRequest, StreamZplResponse> getStreamZplMethod;
    if ((getStreamZplMethod = PrinterServiceGrpc.getStreamZplMethod) == null) {
      synchronized (PrinterServiceGrpc.class) {
        if ((getStreamZplMethod = PrinterServiceGrpc.getStreamZplMethod) == null) {
          // CLIENT_STREAMING means the client may send many StreamZplRequest messages on one call
          // and receives a single StreamZplResponse at the end.
          PrinterServiceGrpc.getStreamZplMethod = getStreamZplMethod =
              MethodDescriptor.<StreamZplRequest, StreamZplResponse>newBuilder()
              .setType(MethodDescriptor.MethodType.CLIENT_STREAMING)
              .setFullMethodName(MethodDescriptor.generateFullMethodName("", "StreamZpl"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  StreamZplRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  StreamZplResponse.getDefaultInstance()))
              .build();
        }
      }
    }
    return getStreamZplMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static PrinterServiceStub newStub(io.grpc.Channel channel) {
    // This factory lets the async stub base class create PrinterServiceStub instances, since the
    // constructor is private.
    io.grpc.stub.AbstractStub.StubFactory<PrinterServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<PrinterServiceStub>() {
        @java.lang.Override
        public PrinterServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new PrinterServiceStub(channel, callOptions);
        }
      };
    // AbstractAsyncStub.newStub invokes the factory with the channel and default CallOptions.
    return io.grpc.stub.AbstractAsyncStub.newStub(factory, channel);
  }

  /**
   * A stub to allow clients to do asynchronous rpc calls to service PrinterService.
   */
  public static final class PrinterServiceStub extends io.grpc.stub.AbstractAsyncStub<PrinterServiceStub> {
    private PrinterServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected PrinterServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      // Used by the base stub's with-methods to make a copy carrying changed options, leaving the
      // current stub as it was.
      return new PrinterServiceStub(channel, callOptions);
    }

    /**
     * Unary GetPreferences call.
     */
    public void getPreferences(Empty request,
                               io.grpc.stub.StreamObserver<PreferencesResponse> responseObserver) {
      // Returns at once; the response or error is delivered later on responseObserver.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetPreferencesMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Unary ListPrinters call for a workspace.
     */
    public void listPrinters(Workspace request,
                             io.grpc.stub.StreamObserver<ListPrintersResponse> responseObserver) {
      // The descriptor getter runs on every call, but after the first build it only returns the
      // cached instance.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getListPrintersMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Unary ListWorkspaces call.
     */
    public void listWorkspaces(Empty request,
                               io.grpc.stub.StreamObserver<ListWorkspacesResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getListWorkspacesMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Client-streaming StreamZpl call; returns the observer to send requests on.
     */
    public io.grpc.stub.StreamObserver<StreamZplRequest> streamZpl(
        io.grpc.stub.StreamObserver<StreamZplResponse> responseObserver) {
      // Returns the observer for outgoing requests: the caller sends each StreamZplRequest with
      // onNext and must call onCompleted to end the stream, after which the single response or an
      // error reaches responseObserver.
      return io.grpc.stub.ClientCalls.asyncClientStreamingCall(
          getChannel().newCall(getStreamZplMethod(), getCallOptions()), responseObserver);
    }
  }
}
