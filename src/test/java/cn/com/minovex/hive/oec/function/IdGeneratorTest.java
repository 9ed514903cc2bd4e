/*
 * Tests the gen_id UDF through Hive's GenericUDFBridge, against the local Dubbo id service started
 * once for the class. The first test checks three things: Hive does not fold a constant env into a
 * constant result, two calls give different ids, and an unknown env surfaces as a HiveException
 * whose root cause carries IdGeneratorUtil's message. The second test calls the UDF from 500
 * threads at once and checks that no id repeats.
 */
package cn.com.minovex.hive.oec.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import cn.com.talvonia.baseservice.id.portal.dubbo.sdk.facade.IdGenServer;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.hadoop.hive.ql.metadata.HiveException;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDF.DeferredJavaObject;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDF.DeferredObject;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDFBridge;
import org.apache.hadoop.hive.serde2.objectinspector.ConstantObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.PrimitiveObjectInspectorFactory;
import org.apache.hadoop.hive.serde2.typeinfo.TypeInfoFactory;
import org.apache.hadoop.io.Text;
import org.junit.BeforeClass;
import org.junit.Test;

public class IdGeneratorTest {

    private final GenericUDFBridge udf = new GenericUDFBridge("gen_id", false, IdGenerator.class.getName());

    @BeforeClass
    public static void startIdService() {
        // Runs once before all tests, so every test shares one exported server and its single id
        // counter.
        IdGenServer.export();
    }

    private Object genId(String env) throws HiveException {
        return udf.evaluate(new DeferredObject[] {new DeferredJavaObject(new Text(env))});
    }

    @Test
    public void hiveGivesEachCallOnAConstantEnvItsOwnId() throws HiveException {
        ObjectInspector env = PrimitiveObjectInspectorFactory.getPrimitiveWritableConstantObjectInspector(
                TypeInfoFactory.stringTypeInfo, new Text("test"));
        // If the result were folded, Hive would evaluate the UDF once at compile time and every
        // row would get the same id; a non-constant inspector shows each call is evaluated.
        assertFalse(udf.initializeAndFoldConstants(new ObjectInspector[] {env}) instanceof ConstantObjectInspector);
        assertNotEquals(genId("test"), genId("test"));
        // The bridge wraps the IllegalArgumentException thrown in refer, so the message is read
        // from the root cause rather than from e.
        HiveException e = assertThrows(HiveException.class, () -> genId("nowhere"));
        assertEquals("no id service for env: nowhere", ExceptionUtils.getRootCause(e).getMessage());
    }

    @Test
    public void idsDrawnByManyThreadsAtOnceAreAllDifferent() throws InterruptedException {
        Set<Long> ids = ConcurrentHashMap.newKeySet();
        Thread[] threads = new Thread[500];
        for (int i = 0; i < threads.length; i++) {
            // Each thread uses a fresh IdGenerator, so uniqueness cannot depend on per-instance
            // state; the set drops repeats, and any repeat leaves its size below 500.
            threads[i] = new Thread(() -> ids.add(new IdGenerator().evaluate(new Text("test"))));
            threads[i].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        assertEquals(threads.length, ids.size());
    }
}
