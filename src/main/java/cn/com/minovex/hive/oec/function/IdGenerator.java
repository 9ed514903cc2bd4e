/*
 * Hands out numeric IDs to Hive queries one at a time from a queue shared by the whole JVM,
 * refilling it with batches of 10000 from an ID service looked up by the env argument. Callers
 * poll without locking; only when the queue looks empty do they take the class lock, where one
 * thread fetches a batch while the others wait. main starts 20000 threads and counts the distinct
 * IDs they got.
 */
package cn.com.minovex.hive.oec.function;

import cn.com.talvonia.baseservice.id.portal.dubbo.sdk.facade.IdGenFacade;
import cn.com.talvonia.xqy.framework.rpc.facade.SingleResult;
import cn.com.minovex.hive.oec.enums.OecIdCatalogEnum;
import cn.com.minovex.hive.oec.util.IdGeneratorUtil;

import com.alibaba.dubbo.common.utils.ConcurrentHashSet;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.collections.CollectionUtils;
import org.apache.hadoop.hive.ql.exec.UDF;
import org.apache.hadoop.hive.ql.udf.UDFType;
import org.apache.hadoop.io.Text;

/**
 * Marked non-deterministic so Hive runs evaluate for each row instead of reusing one result for a
 * constant argument.
 */
@UDFType(deterministic = false)
public class IdGenerator extends UDF {

    /**
     * Static, so every UDF instance and thread draws from the same buffer of fetched IDs.
     */
    private static final Queue<Long> queue=new ConcurrentLinkedQueue<>();
    public static void main(String[] args) throws InterruptedException {
        ConcurrentHashSet<Long> concurrentSet=new ConcurrentHashSet<>();

        for (int i=0;i<20000;i++){
            final int finalI = i;
            new Thread(()->{
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                IdGenerator idGenerator=new IdGenerator();
                Long id=idGenerator.evaluate(new Text("test"));
                concurrentSet.add(id);
                System.out.println("线程"+ finalI +":"+id+" queue size:"+queue.size());
            }).start();
        }
        // Waits a fixed 10 seconds rather than joining the threads, so the count covers only
        // threads finished by then.
        Thread.sleep(10000);
        System.out.println("id count:"+concurrentSet.size());
    }
    public Long  evaluate(Text env) {//返回的是一个序列化号
        IdGenFacade idGenFacade=IdGeneratorUtil.getIdGenFacade(env.toString());
        try {
            // Fast path: while the buffer holds IDs, calls return here without touching the lock.
            Long id = queue.poll();
            if (id!=null){
                return id;
            }
            synchronized (IdGenerator.class) {
                // Polled again under the lock because another thread may have refilled the queue
                // while this one waited.
                id = queue.poll();
                if (id!=null){
                    return id;
                }
                Thread.sleep(100);
                SingleResult<List<Long>> singleResult =
                        idGenFacade.getIds(OecIdCatalogEnum.getAppId(),OecIdCatalogEnum.OEC_EMPOWER_EFFECTIVE_TASK_ID.getBizType(), 10000);
                // A failed or empty response adds nothing, so the poll below returns null; it can
                // also return null if other threads emptied the batch first.
                if (singleResult.isSuccess()&& CollectionUtils.isNotEmpty(singleResult.getEntity())){
                    queue.addAll(singleResult.getEntity());
                }
            }
            return queue.poll();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        return null;
    }
}
