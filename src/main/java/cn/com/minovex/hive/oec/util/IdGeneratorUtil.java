/*
 * Builds one Dubbo client of the id service per env name, lazily on first request, and caches it.
 * The env is a key in the classpath resource id-service.properties, and its value is the client's
 * direct URL. computeIfAbsent stores nothing when refer throws, so a failed lookup is retried on
 * the next call.
 */
package cn.com.minovex.hive.oec.util;

import cn.com.talvonia.baseservice.id.portal.dubbo.sdk.facade.IdGenFacade;

import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ReferenceConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Dubbo clients of the id service, one per env, addressed by id-service.properties.
 */
public class IdGeneratorUtil {

    private static final Map<String, IdGenFacade> FACADES = new ConcurrentHashMap<>();

    public static IdGenFacade getIdGenFacade(String env) {
        return FACADES.computeIfAbsent(env, IdGeneratorUtil::refer);
    }

    private static IdGenFacade refer(String env) {
        Properties settings = new Properties();
        try (InputStream in = IdGeneratorUtil.class.getResourceAsStream("/id-service.properties")) {
            settings.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String url = settings.getProperty(env);
        if (url == null) {
            // An env with no key here fails inside computeIfAbsent, and this exception reaches the
            // caller as thrown.
            throw new IllegalArgumentException("no id service for env: " + env);
        }
        ReferenceConfig<IdGenFacade> reference = new ReferenceConfig<>();
        reference.setApplication(new ApplicationConfig("hive-oec-function"));
        reference.setInterface(IdGenFacade.class);
        reference.setUrl(url);
        // get() creates the proxy, and the map then holds it, so each env builds at most one.
        return reference.get();
    }
}
