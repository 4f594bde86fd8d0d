// Stand-in for the network-monitoring agent's transaction source (com.networkbench.agent.impl.socket.
// TransactionStateProvider): the socket that makes, queues and hands out the HTTP transactions read off it.
package com.networkbench.agent.impl.socket;

import com.networkbench.agent.impl.instrumentation.NBSTransactionState;

public interface TransactionStateProvider {

	NBSTransactionState createTransactionState();

	void enqueueTransactionState(NBSTransactionState state);

	NBSTransactionState pollTransactionState();
}
