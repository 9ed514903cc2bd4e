/*
 * Holds per-call trace data (trace id, rpc id, timing, type and result) and renders it as one
 * pipe-separated log line, with subclasses supplying the trailing content fields. The current
 * context lives in an inheritable thread-local, so threads started after it is set see the same
 * object. Child rpc ids are made by appending a counter to this context's rpc id.
 */
package cn.com.talvonia.xqy.framework.log.context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;

/**
 * 链路日志上下文
 */
public abstract class TraceLogContext {


    public static final String RPC_ID_SEPARATOR = ".";

    public static final String TRACE_LOG_SEPARATOR="|";

    public static final String TRACE_LOG_CONTENT_SEPARATOR="@";

    public static final String RPC_ID_KEY ="rpcId";

    public static final String TRACE_ID_KEY="traceId";

    /**
     * A thread created after set() starts with the same context reference as its parent, not a
     * copy.
     */
    private static final InheritableThreadLocal<TraceLogContext> CONTEXT_HOLDER = new InheritableThreadLocal<TraceLogContext>();

    /**
     * Atomic so concurrent callers each get a distinct suffix; it starts at 0, so the first child
     * gets ".1".
     */
    private AtomicInteger childContextIndex=new AtomicInteger(0);

    /**
     * Trace and rpc ids live here under TRACE_ID_KEY and RPC_ID_KEY; a plain HashMap with no
     * synchronization.
     */
    Map<String,String> tracerContext=new HashMap<>();

    TraceLogContext parentLogContext;

    /**
     * Both times stay 0 until set, in whatever unit the caller uses.
     */
    long startTime=0;

    long finishTime=0;

    String result="";

    String type="";

    boolean isRootContext=false;


    public static TraceLogContext currentTraceLogContext(){
        return CONTEXT_HOLDER.get();
    }

    public static void setTraceLogContext(TraceLogContext traceLogContext){
        CONTEXT_HOLDER.set(traceLogContext);
    }

    public TraceLogContext() {
    }

    public TraceLogContext(String traceId,String rpcId){
        tracerContext.put(TRACE_ID_KEY,traceId);
        tracerContext.put(RPC_ID_KEY,rpcId);
    }

    /**
     * Example: rpc id "0.1" gives "0.1.1", then "0.1.2" on the next call. With no rpc id set, the
     * prefix is the text "null". Only the id is built; no child context is created.
     */
    public String nextChildContextRpcId(){
        return tracerContext.get(RPC_ID_KEY)+RPC_ID_SEPARATOR+childContextIndex.incrementAndGet();
    }


    /**
     * 生成链路日志
     */
    public String toTraceLog(){
        // Example: start 1000, finish 1250, trace "t", rpc "0.1", type "rpc", result "ok", content
        // {"a","b"} gives 1000|t|0.1|rpc|ok|250|a@b. Null values become empty fields.
        return StringUtils.join(new Object[]{getStartTime(),getTraceId(),getRpcId(),getType(),getResult(),getElapsedTime(),StringUtils.join(getTraceLogContent(),TRACE_LOG_CONTENT_SEPARATOR)},TRACE_LOG_SEPARATOR);
    }

    /**
     * 链路日志内容
     */
    protected abstract String[] getTraceLogContent();


    public String getTraceId() {
        return tracerContext.get(TRACE_ID_KEY);
    }

    public void setTraceId(String traceId) {
        tracerContext.put(TRACE_ID_KEY,traceId);
    }

    public void setRpcId(String rpcId) {
        tracerContext.put(RPC_ID_KEY,rpcId);
    }

    public String getRpcId() {
        return tracerContext.get(RPC_ID_KEY);
    }

    /**
     * If finishTime was never set, this is the negated start time, e.g. start 1000 gives -1000.
     */
    public long getElapsedTime(){
        return finishTime-startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public TraceLogContext getParentLogContext() {
        return parentLogContext;
    }

    public void setParentLogContext(TraceLogContext parentLogContext) {
        this.parentLogContext = parentLogContext;
    }


    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    public boolean isRootContext() {
        return isRootContext;
    }

    public void setRootContext(boolean rootContext) {
        isRootContext = rootContext;
    }

}
