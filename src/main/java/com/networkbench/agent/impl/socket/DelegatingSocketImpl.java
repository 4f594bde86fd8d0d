/*
 * Implements a socket by passing every operation to the platform's plain socket implementation,
 * held by a ReflectiveDelegate, while recording the connection for the agent. The connect
 * overloads that take a SocketAddress or a host name build a SocketEvent. A successful connect
 * also stores the first port seen for each remote IP in a cache shared by every instance. When the
 * X5 setting is on, the input and output streams are wrapped in HTTP-parsing streams built with
 * this socket. Those streams can then create transaction states here and pass them through a
 * locked FIFO queue. The socket should be connected before the streams are fetched, because
 * getInputStream and createTransactionState dereference the peer address.
 */
package com.networkbench.agent.impl.socket;

import com.networkbench.agent.impl.NBSAgent;
import com.networkbench.agent.impl.instrument.HttpRequestParsingOutputStream;
import com.networkbench.agent.impl.instrument.HttpResponseParsingInputStream;
import com.networkbench.agent.impl.instrument.http.model.Scheme;
import com.networkbench.agent.impl.instrumentation.NBSTransactionState;
import com.networkbench.agent.impl.logging.AgentLog;
import com.networkbench.agent.impl.logging.AgentLogManager;
import com.networkbench.agent.impl.tracing.SocketEvent;
import com.networkbench.agent.impl.util.AgentConfig;
import com.networkbench.agent.impl.util.DebugLog;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Socket implementation that forwards every call to the platform's PlainSocketImpl
 * and records connect events for the agent.
 */
public class DelegatingSocketImpl extends SocketImpl implements TransactionStateProvider {
    public static final String PLAIN_SOCKET_IMPL_NAME = "java.net.PlainSocketImpl";

    /**
     * Same text that checkSocketEvent searches for in an event's host to leave out the agent's own
     * connections.
     */
    public static final String AGENT_MARKER = "networkbench";
    private static final AgentLog LOG = AgentLogManager.getAgentLog();
    /**
     * Turned into a single pattern by CallStackMatcher.toRegex in the constructor and returned
     * unchanged by getIgnoredPackageRegex.
     */
    private static final String[] IGNORED_PACKAGES = new String[]{"android", "java", "org.apache", "splunk", "libcore"};
    /**
     * Passed to CallStackMatcher.matchesCaller once per instance, and the result is kept in
     * matchesHttpClass.
     */
    private static final String[] IGNORED_CLASSES = new String[]{"HttpClient", "URLConnection", "HttpsURLConnectionImpl", "HttpURLConnectionImpl"};
    /**
     * Static, so every socket shares it: the key is a textual IP address and the value is the
     * first port connected to there. createTransactionState falls back to it when getPort gives no
     * positive port. Nothing in this class removes entries.
     */
    private static ConcurrentHashMap<String, Integer> hostPortCache = new ConcurrentHashMap();
    /**
     * Reflected SocketImpl fields, filled once by the static block and shared by
     * pushMembersToDelegate and pullMembersFromDelegate.
     */
    private static Field addressField;
    private static Field fdField;
    private static Field portField;
    private static Field localportField;
    private final ReflectiveDelegate delegate;
    private final String ignoredPackageRegex;
    private final boolean matchesHttpClass;
    /**
     * Last host name given to bind or connect, later copied into each SocketEvent.
     */
    private String host;
    /**
     * Kept so that repeated getOutputStream calls on the same underlying stream return the same
     * wrapper.
     */
    private HttpRequestParsingOutputStream outputWrapper;
    private HttpResponseParsingInputStream inputWrapper;
    /**
     * Stays "NA" until a connect names port 80 or 443.
     */
    private String scheme = "NA";
    private long lastConnectTime;
    private boolean connected = false;
    /**
     * FIFO of transaction states. Every access synchronizes on the queue object itself.
     */
    private final Queue<NBSTransactionState> stateQueue = new LinkedList();

    public DelegatingSocketImpl() {
        // Computed once here, so the two getters return fixed values for this instance's whole
        // life.
        this.ignoredPackageRegex = CallStackMatcher.toRegex(IGNORED_PACKAGES);
        this.matchesHttpClass = CallStackMatcher.matchesCaller(IGNORED_CLASSES);

        // Each delegate.invoke(...) call runs the same-named method on the wrapped PlainSocketImpl.
        this.delegate = new ReflectiveDelegate(this, SocketImpl.class, "java.net.PlainSocketImpl", this);
        // Copies the wrapped implementation's address, descriptor and ports into the inherited
        // SocketImpl fields, so this object starts with the same values.
        this.pullMembersFromDelegate();
    }


    /**
     * Copies this object's inherited fields into the wrapped implementation in the order address,
     * fd, localport, port. A failure on one of them is only logged and the rest are skipped, so
     * the target can end up partly updated.
     */
    public void pushMembersToDelegate() {
        try {
            Object target = this.delegate.getDelegate();
            if (null == target) {
                LOG.debug("null == delega");
                return;
            }

            addressField.set(target, this.address);
            fdField.set(target, this.fd);
            localportField.setInt(target, this.localport);
            portField.setInt(target, this.port);
        } catch (IllegalArgumentException ex) {
            LOG.debug("setMemberToDelegate IllegalArgumentException ");
        } catch (IllegalAccessException ex) {
            LOG.debug("setMemberToDelegate IllegalAccessException ");
        }
    }

    /**
     * Reverse of pushMembersToDelegate: reads the four fields from the wrapped implementation into
     * this object. Access errors are logged and leave the remaining fields unchanged.
     */
    public void pullMembersFromDelegate() {
        try {
            Object target = this.delegate.getDelegate();
            if (null == target) {
                LOG.debug("null == delega");
                return;
            }

            this.address = (InetAddress) addressField.get(target);
            this.fd = (FileDescriptor) fdField.get(target);
            this.localport = localportField.getInt(target);
            this.port = portField.getInt(target);
        } catch (IllegalArgumentException ex) {
            LOG.debug("getMemberFromDelegator IllegalArgumentException ");
        } catch (IllegalAccessException ex) {
            LOG.debug("getMemberFromDelegator IllegalAccessException ");
        }
    }

    @Override
    protected void create(boolean streaming) throws IOException {
        try {
            // Any failure becomes an IOException through rethrowAsIOException, which always
            // throws, so nothing after a failed call runs.
            this.delegate.invoke(new Object[]{Boolean.valueOf(streaming)});
        } catch (Exception ex) {
            this.rethrowAsIOException(ex);
        }
    }

    @Override
    protected void bind(InetAddress host, int port) throws IOException {
        // The host name is read before forwarding, so a null address fails here without reaching
        // the wrapped bind.
        this.host = host.getHostName();

        try {
            this.delegate.invoke(new Object[]{host, Integer.valueOf(port)});
        } catch (Exception ex) {
            this.rethrowAsIOException(ex);
        }


        // Only reached on success, because rethrowAsIOException never returns.
        this.lastConnectTime = System.currentTimeMillis();
    }

    @Override
    protected void accept(SocketImpl s) throws IOException {
        try {
            this.delegate.invoke(new Object[]{s});
        } catch (Exception ex) {
            this.rethrowAsIOException(ex);
        }


    }

    @Override
    protected int available() throws IOException {
        int ret = 0;

        try {
            // The unboxing sits inside the try, so a null result raises a NullPointerException.
            // With no message, it becomes a plain IOException that wraps it.
            ret = ((Integer) this.delegate.invoke(new Object[0])).intValue();
        } catch (Exception ex) {
            this.rethrowAsIOException(ex);
        }

        return ret;
    }

    @Override
    protected void connect(InetAddress address, int port) throws IOException {
        this.host = address.getHostName();

        try {
            // connect is overloaded with (String, int) and (SocketAddress, int), so the parameter
            // types are given explicitly. Integer.TYPE selects the primitive int. This overload
            // records no SocketEvent.
            this.delegate.forMethod("connect", new Class[]{InetAddress.class, Integer.TYPE}).invoke(new Object[]{address, Integer.valueOf(port)});
        } catch (Exception ex) {
            this.rethrowAsIOException(ex);
        }


        this.lastConnectTime = System.currentTimeMillis();
        // Scheme is updated only after a successful connect.
        this.setSchemeFromPort(port);
    }

    @Override
    protected void connect(SocketAddress remoteAddr, int timeout) throws IOException {


        // For an InetSocketAddress the scheme is set before the attempt, so a failed connect to
        // port 443 still marks the socket HTTPS. Other address types keep the previous scheme.
        if (remoteAddr instanceof InetSocketAddress) {
            InetSocketAddress socketAddress = (InetSocketAddress) remoteAddr;
            this.host = socketAddress.getHostName();
            this.setSchemeFromPort(socketAddress.getPort());
        } else {
            this.host = remoteAddr.toString();
        }

        SocketEvent event = new SocketEvent();

        try {
            event.setSocketType(SocketEventType.SOCKET_CONNECT_JAVA.getValue());
            event.setHost(this.host);
            this.delegate.invoke(new Object[]{remoteAddr, Integer.valueOf(timeout)});
            // Reads this object's own address and port fields, so they must hold the peer after
            // the wrapped call. An exception raised by these recording steps also lands in the
            // catch below.
            event.setHost(this.host);
            String[] addresses = new String[]{this.address.getHostAddress()};
            event.setAddressArray(addresses);
            event.setPort(this.port);
            event.setConnectAddr(addresses[0]);
            event.stop();
            // Records the port against the numeric IP, not the host name.
            cacheHostPort(addresses[0], this.port);
        } catch (Exception ex) {

            // With no resolved address available, the failed event carries the host text as its
            // only address. Here checkSocketEvent runs only on failure.
            event.setErrorNumber(-1);
            String[] addresses = new String[]{this.host};
            event.setAddressArray(addresses);
            event.setConnectAddr(addresses[0]);
            event.setErrormsg(ex.getMessage());
            event.stop();

            LOG.debug("error socket = " + event.toString());

            this.checkSocketEvent(event, SocketEventType.SOCKET_CONNECT_JAVA);

            this.rethrowAsIOException(ex);
        }

        this.lastConnectTime = System.currentTimeMillis();
    }

    @Override
    protected void connect(String host, int port) throws IOException {
        // Host is stored before the attempt, so events and later streams see it even if the
        // connect fails.
        this.host = host;
        SocketEvent event = new SocketEvent();

        try {
            event.setSocketType(SocketEventType.SOCKET_CONNECT_JAVA.getValue());
            event.setHost(host);
            this.delegate.invoke(new Object[]{host, Integer.valueOf(port)});
            event.setHost(this.host);
            String[] addresses = new String[]{this.address.getHostAddress()};
            event.setAddressArray(addresses);
            event.setPort(this.port);
            event.setConnectAddr(addresses[0]);
            event.stop();


            // Unlike the SocketAddress overload, this one checks the event on success and not on
            // failure.
            this.checkSocketEvent(event, SocketEventType.SOCKET_CONNECT_JAVA);

            cacheHostPort(addresses[0], this.port);
        } catch (Exception ex) {

            event.setErrorNumber(-1);
            event.setErrormsg(ex.getMessage());
            String[] addresses = new String[]{this.host};
            event.setAddressArray(addresses);
            event.setConnectAddr(addresses[0]);
            event.setErrormsg(ex.getMessage());
            event.stop();

            LOG.debug("error socket = " + event.toString());


            this.rethrowAsIOException(ex);
        }

        this.lastConnectTime = System.currentTimeMillis();
        // Scheme comes from the requested port, for example 80 gives HTTP, and is set only after
        // success.
        this.setSchemeFromPort(port);
    }

    @Override
    protected void close() throws IOException {
        try {
            this.delegate.invoke(new Object[0]);
        } catch (Exception ex) {
            this.rethrowAsIOException(ex);
        }


    }

    /**
     * Applies only to events whose host is present, is not the text "null" and does not contain
     * the agent marker. It then requires a non-empty address array and the Java connect type.
     */
    private void checkSocketEvent(SocketEvent event, SocketEventType type) {
        String connectinfo = event.getHost();
        if (connectinfo != null && !connectinfo.equals("null") &&
                connectinfo != "" && !connectinfo.contains("networkbench")) {
            String[] ipport = event.getAddressArray();
            if (ipport != null && ipport.length > 0 && type == SocketEventType.SOCKET_CONNECT_JAVA) {
            }
        }
    }

    private void cacheHostPort(String host, int port) {
        if (host != null && !host.isEmpty() && hostPortCache.get(host) == null) {
            hostPortCache.put(host, port);
        }

    }

    @Override
    protected InputStream getInputStream() throws IOException {
        InputStream ret = null;

        try {
            SocketEvent event = new SocketEvent();
            event.setSocketType(SocketEventType.SOCKET_INPUTSTREAM.getValue());
            event.setHost(this.host);
            // The peer address is dereferenced before the stream is fetched, so an unconnected
            // socket fails here and the wrapped getInputStream is never called.
            String[] address = new String[]{this.address.getHostAddress()};
            event.setAddressArray(address);
            event.setPort(this.port);
            event.setConnectAddr(address[0]);
            ret = (InputStream) this.delegate.invoke(new Object[0]);
            event.stop();
            // The event is only stopped and logged; it is not stored anywhere in this class.
            LOG.debug("addsocket inputstream event = " + event);
        } catch (Exception ex) {
            LOG.debug(ex.getMessage());
            this.rethrowAsIOException(ex);
        }

        if (AgentConfig.getInstance().isX5Enabled()) {
            LOG.debug("tencent X5 is enabled in getInputStream");

            try {
                // ThreadDeath is rethrown so the thread can still be stopped. Any other failure
                // while wrapping is printed, and the plain stream is returned.
                ret = this.wrapInputStream(ret);
            } catch (ThreadDeath death) {
                throw death;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        return ret;
    }

    @Override
    public Object getOption(int optID) throws SocketException {
        Object ret = null;

        try {
            // Failures are only logged and the method returns null, so callers never see a
            // SocketException from this method.
            ret = this.delegate.invoke(new Object[]{Integer.valueOf(optID)});
        } catch (Exception ex) {
            LOG.debug(ex.getMessage());
        }

        return ret;
    }

    @Override
    protected OutputStream getOutputStream() throws IOException {
        OutputStream ret = null;

        try {
            ret = (OutputStream) this.delegate.invoke(new Object[0]);
        } catch (Exception ex) {
            LOG.debug(ex.getMessage());
            this.rethrowAsIOException(ex);
        }

        // Same wrapping rule as getInputStream: on any error other than ThreadDeath the unwrapped
        // stream is returned.
        if (AgentConfig.getInstance().isX5Enabled()) {
            LOG.debug("tencent X5 is enabled in getOutputstream");

            try {
                ret = this.wrapOutputStream(ret);
            } catch (ThreadDeath death) {
                throw death;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Reuses the existing wrapper when it wraps this exact stream. Otherwise it replaces it, so
     * the field always tracks the latest stream. A null stream is passed through unwrapped.
     */
    private InputStream wrapInputStream(InputStream stream) {
        if (stream != null) {
            DebugLog.log("instrument inputstream");
            if (this.inputWrapper != null && this.inputWrapper.wraps(stream)) {
                DebugLog.log("already instrument");
                stream = this.inputWrapper;
            } else {
                this.inputWrapper = new HttpResponseParsingInputStream(this, stream);
                stream = this.inputWrapper;
                DebugLog.log("return HttpResponseParsingInputStream");
            }
        }

        return stream;
    }

    private OutputStream wrapOutputStream(OutputStream stream) {

        DebugLog.log("instrument outputstream");
        if (stream != null) {


            // A new underlying stream discards the old wrapper, together with whatever it held.
            if (this.outputWrapper != null && this.outputWrapper.wraps(stream)) {
                stream = this.outputWrapper;
            } else {
                this.outputWrapper = new HttpRequestParsingOutputStream(this, stream);
                stream = this.outputWrapper;
            }
        }

        return stream;
    }

    @Override
    protected void listen(int backlog) throws IOException {

        try {
            this.delegate.invoke(new Object[]{Integer.valueOf(backlog)});
        } catch (Exception ex) {
            LOG.debug(ex.getMessage());
            this.rethrowAsIOException(ex);
        }


    }

    @Override
    protected void sendUrgentData(int data) throws IOException {

        try {
            this.delegate.invoke(new Object[]{Integer.valueOf(data)});
        } catch (Exception ex) {
            LOG.debug(ex.getMessage());
            this.rethrowAsIOException(ex);
        }


    }

    @Override
    public void setOption(int optID, Object val) throws SocketException {

        try {
            // Failures are only logged, so a rejected option is silently ignored by the caller.
            this.delegate.invoke(new Object[]{Integer.valueOf(optID), val});
        } catch (Exception ex) {
            LOG.debug(ex.getMessage());
        }


    }

    @Override
    protected FileDescriptor getFileDescriptor() {

        FileDescriptor ret = null;

        try {
            // Returns the wrapped implementation's descriptor rather than the inherited fd field,
            // or null on failure.
            ret = (FileDescriptor) this.delegate.invoke(new Object[0]);
        } catch (Exception ex) {
            LOG.debug(ex.getMessage());
        }

        return ret;
    }

    @Override
    protected InetAddress getInetAddress() {

        InetAddress ret = null;

        try {
            // Returns null on failure. createTransactionState depends on this value not being
            // null.
            ret = (InetAddress) this.delegate.invoke(new Object[0]);
        } catch (Exception ex) {
            LOG.debug(ex.getMessage());
        }

        return ret;
    }

    @Override
    protected int getLocalPort() {

        int ret = -1;

        try {
            ret = ((Integer) this.delegate.invoke(new Object[0])).intValue();
        } catch (Exception ex) {
            LOG.debug(ex.getMessage());
        }

        return ret;
    }

    @Override
    protected int getPort() {

        int ret = -1;

        try {
            // Returns -1 on failure, which createTransactionState treats as an unknown port.
            ret = ((Integer) this.delegate.invoke(new Object[0])).intValue();
        } catch (Exception ex) {
            LOG.debug(ex.getMessage());
        }

        return ret;
    }

    @Override
    protected void setPerformancePreferences(int connectionTime, int latency, int bandwidth) {

        try {
            this.delegate.invoke(new Object[]{Integer.valueOf(connectionTime), Integer.valueOf(latency), Integer.valueOf(bandwidth)});
        } catch (Exception ex) {
            LOG.debug(ex.getMessage());
        }


    }

    @Override
    protected void shutdownInput() throws IOException {

        try {
            this.delegate.invoke(new Object[0]);
        } catch (Exception ex) {
            LOG.debug(ex.getMessage());
            this.rethrowAsIOException(ex);
        }


    }

    @Override
    protected void shutdownOutput() throws IOException {

        try {
            this.delegate.invoke(new Object[0]);
        } catch (Exception ex) {
            LOG.debug(ex.getMessage());
            this.rethrowAsIOException(ex);
        }


    }

    @Override
    protected boolean supportsUrgentData() {

        boolean ret = false;

        try {
            // Returns false when the wrapped call fails.
            ret = ((Boolean) this.delegate.invoke(new Object[0])).booleanValue();
        } catch (Exception ex) {
            LOG.debug(ex.getMessage());
        }

        return ret;
    }

    public String getIgnoredPackageRegex() {
        return this.ignoredPackageRegex;
    }

    public boolean isHttpClientClass() {
        return this.matchesHttpClass;
    }

    /**
     * Only 80 and 443 change the scheme; for example, 8080 leaves a fresh socket at "NA".
     */
    private void setSchemeFromPort(int port) {
        if (port == 80) {
            this.scheme = "HTTP";
        } else if (port == 443) {
            this.scheme = "HTTPS";
        }

    }

    // Rethrows as the IOException subtype named in the message; an exception without a message is rethrown as a plain IOException.
    private void rethrowAsIOException(Exception e) throws IOException {
        // The wrapped call's exception is reduced to its message, so the original type is
        // recovered by matching a class name inside the text. The order matters:
        // "ConnectTimeoutException" is tested before "ConnectException" because the second name is
        // a substring of the first. With a null message a plain IOException wrapping the
        // original exception is thrown.
        String errorMessage = e.getMessage();
        if (errorMessage != null) {
            IOException exceptionToThrow = new IOException(errorMessage);
            if (errorMessage.contains("UnknownHostException")) {
                exceptionToThrow = new UnknownHostException(errorMessage);
            } else if (errorMessage.contains("SocketTimeoutException")) {
                exceptionToThrow = new SocketTimeoutException(errorMessage);
            } else if (errorMessage.contains("ConnectTimeoutException")) {
                exceptionToThrow = new ConnectTimeoutException(errorMessage);
            } else if (errorMessage.contains("ConnectException")) {
                exceptionToThrow = new ConnectException(errorMessage);
            } else if (errorMessage.contains("MalformedURLException")) {
                exceptionToThrow = new MalformedURLException(errorMessage);
            } else if (errorMessage.contains("SSLException")) {
                exceptionToThrow = new SSLException(errorMessage);
            } else if (errorMessage.contains("HttpResponseException")) {
                // Text alone carries no HTTP status, so 0 is used as the status code.
                exceptionToThrow = new HttpResponseException(0, errorMessage);
            } else if (errorMessage.contains("ClientProtocolException")) {
                exceptionToThrow = new ClientProtocolException(errorMessage);
            }

            // Copying the stack trace makes the new exception point at the wrapped call's failure
            // site rather than this helper.
            exceptionToThrow.setStackTrace(e.getStackTrace());
            throw exceptionToThrow;
        }
        throw new IOException(e);
    }

    /**
     * Requires a connected socket: if getInetAddress returns null, the log line throws a
     * NullPointerException that is not caught here.
     */
    private NBSTransactionState createTransactionState(boolean tryHook) {


        NBSTransactionState state = new NBSTransactionState("x5");
        DebugLog.log("create connection stats");

        InetAddress address = this.getInetAddress();
        state.setAddress(address);
        DebugLog.log("address.getHostAddress() = " + address.getHostAddress() + ",address.name = " + address.getHostName() + ",address.Canonicalname = " + address.getCanonicalHostName());
        int connectedPort = this.getPort();
        // Choosing the port: if getPort returns 443, the state is HTTPS on 443. If getPort returns
        // -1 and the cache holds 8443 for this IP, the state is HTTP on 8443. If nothing is known,
        // the state is HTTP on 80.
        Integer conport = connectedPort > 0 ? Integer.valueOf(connectedPort) : hostPortCache.get(address.getHostAddress());
        if (conport == null) {
            DebugLog.log("conport not find");
            state.setScheme(Scheme.HTTP);
            conport = Integer.valueOf(80);
        } else if (conport.intValue() == 443) {
            state.setScheme(Scheme.HTTPS);
        } else {
            state.setScheme(Scheme.HTTP);
        }

        // This sets the port field of this socket to the port it connected on, or to the cached
        // or default value when that port is unknown.
        this.port = conport.intValue();
        DebugLog.log("port = " + this.port + ",hostaddress = " + address.getHostAddress() + ",hostname = " + address.getHostName());

        // Keeps a non-positive port, such as one taken from the cache, off the state.
        if (this.port > 0) {
            state.setPort(this.port);
        }


        state.setCarrier(NBSAgent.getActiveNetworkCarrier());
        return state;
    }

    @Override
    public NBSTransactionState createTransactionState() {
        // Public entry point from TransactionStateProvider, which always passes true.
        return this.createTransactionState(true);
    }

    @Override
    public void enqueueTransactionState(NBSTransactionState stats) {
        synchronized (this.stateQueue) {
            // Locking the queue keeps FIFO order when states are added and polled from different
            // threads.
            this.stateQueue.add(stats);
            DebugLog.log("enqueue Stats = " + stats);
        }
    }

    @Override
    public NBSTransactionState pollTransactionState() {
        synchronized (this.stateQueue) {
            // Returns null when no state is queued.
            return this.stateQueue.poll();
        }
    }

    static {
        // Looks up fields that SocketImpl declares as protected and makes them accessible. If a
        // name is not found, the exception is printed and that field and every later one stay
        // null.
        try {
            addressField = SocketImpl.class.getDeclaredField("address");
            fdField = SocketImpl.class.getDeclaredField("fd");
            localportField = SocketImpl.class.getDeclaredField("localport");
            portField = SocketImpl.class.getDeclaredField("port");
            ReflectionAccess.makeAccessible(addressField, new AccessibleObject[]{fdField, localportField, portField});
        } catch (NoSuchFieldException ex) {
            ex.printStackTrace();
        }

    }
}
