package cn.com.talvonia.baseservice.id.portal.dubbo.sdk.facade;

import cn.com.talvonia.xqy.framework.rpc.facade.SingleResult;

import java.util.List;

/**
 * Stand-in for the id service's SDK interface: hands out count new ids for an app and biz type.
 */
public interface IdGenFacade {

    SingleResult<List<Long>> getIds(String appId, String bizType, int count);
}
