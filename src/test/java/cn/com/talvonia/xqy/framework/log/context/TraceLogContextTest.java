/*
 * Tests TraceLogContext through an anonymous subclass whose content fields are fixed per test. The
 * first test pins the log line: start time, trace id, rpc id, type, result and elapsed time, then
 * the content fields joined by @@, with a null field written as empty. The second checks that a
 * thread started under a set context sees that same context and that child rpc ids share one
 * counter.
 */
package cn.com.talvonia.xqy.framework.log.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class TraceLogContextTest {

    private static TraceLogContext context(String... content) {
        return new TraceLogContext("t1", "0.2") {
            @Override
            protected String[] getTraceLogContent() {
                return content;
            }
        };
    }

    @Test
    public void traceLogJoinsFieldsInOrderAndWritesNullContentAsEmpty() {
        TraceLogContext context = context("a", null, "c");
        context.setStartTime(1000);
        context.setFinishTime(1500);
        context.setType("rpc");
        context.setResult("ok");
        // The elapsed field 500 is finish minus start, 1500 - 1000, and "a", null, "c" gives a@@c.
        assertEquals("1000|t1|0.2|rpc|ok|500|a@@c", context.toTraceLog());
    }

    @Test
    public void childRpcIdsCountUpAcrossThreadsStartedUnderTheContext() throws InterruptedException {
        TraceLogContext context = context();
        TraceLogContext.setTraceLogContext(context);
        try {
            assertEquals("0.2.1", TraceLogContext.currentTraceLogContext().nextChildContextRpcId());
            AtomicReference<TraceLogContext> seen = new AtomicReference<>();
            Thread thread = new Thread(() -> seen.set(TraceLogContext.currentTraceLogContext()));
            thread.start();
            thread.join();
            assertSame(context, seen.get());
            assertEquals("0.2.2", seen.get().nextChildContextRpcId());
        } finally {
            // Clears the context so it does not carry over to later tests run on this thread.
            TraceLogContext.setTraceLogContext(null);
        }
    }
}
