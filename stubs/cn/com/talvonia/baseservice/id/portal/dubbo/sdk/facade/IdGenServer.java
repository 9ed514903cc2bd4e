package cn.com.talvonia.baseservice.id.portal.dubbo.sdk.facade;

import cn.com.talvonia.xqy.framework.rpc.facade.SingleResult;

import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ProtocolConfig;
import com.alibaba.dubbo.config.RegistryConfig;
import com.alibaba.dubbo.config.ServiceConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the remote id service: exports IdGenFacade over Dubbo on port 20880, no registry.
 * Ids count up from the start time in microseconds, so a restart gives none it gave before.
 */
public class IdGenServer implements IdGenFacade {

    private final AtomicLong lastId = new AtomicLong(System.currentTimeMillis() * 1000);

    @Override
    public SingleResult<List<Long>> getIds(String appId, String bizType, int count) {
        long first = lastId.getAndAdd(count) + 1;
        List<Long> ids = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            ids.add(first + i);
        }
        return SingleResult.success(ids);
    }

    public static void export() {
        ServiceConfig<IdGenFacade> service = new ServiceConfig<>();
        service.setApplication(new ApplicationConfig("id-gen-server"));
        service.setRegistry(new RegistryConfig(RegistryConfig.NO_AVAILABLE));
        service.setProtocol(new ProtocolConfig("dubbo", 20880));
        service.setInterface(IdGenFacade.class);
        service.setRef(new IdGenServer());
        service.export();
    }

    public static void main(String[] args) throws InterruptedException {
        export();
        System.out.println("id service ready on port 20880");
        Thread.currentThread().join();
    }
}
