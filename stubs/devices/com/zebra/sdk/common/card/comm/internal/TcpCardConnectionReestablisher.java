// Stand-in for an optional SDK class that ReflectionUtil reaches; that SDK is not served here.
package com.zebra.sdk.common.card.comm.internal;

import com.zebra.smb.sdk.Connection;
import com.zebra.smb.sdk.ConnectionReestablisher;

/**
 * Stand-in for the optional SDK's TCP card connection re-establisher (that SDK is not served
 * here), for runs and tests only: it keeps the connection and timeout it was given.
 */
public class TcpCardConnectionReestablisher implements ConnectionReestablisher {

    public final Connection connection;

    public final Long timeoutInMilliseconds;

    public TcpCardConnectionReestablisher(Connection connection, Long timeoutInMilliseconds) {
        this.connection = connection;
        this.timeoutInMilliseconds = timeoutInMilliseconds;
    }
}
