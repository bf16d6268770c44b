/*
 * Performs one-time setup of the hybrid layer and exposes static hooks for a result handler and a
 * feature switch. The first init call builds the single instance. Its constructor stores the
 * Application, creates the JsBridge, installs a handler factory and preloads components; later
 * init calls do nothing. Until the instance and the relevant field exist, isEnabled returns false
 * and setHandler does nothing.
 */
package com.ximalaya.ting.android.hybridview;

import android.app.Application;

import com.ximalaya.ting.android.hybridview.handler.DelegatingHandlerManager;
import com.ximalaya.ting.android.hybridview.handler.HandlerFactory;
import com.ximalaya.ting.android.hybridview.handler.HandlerManager;
import com.ximalaya.ting.android.hybridview.handler.HandlerRouter;
import com.ximalaya.ting.android.hybridview.registry.ComponentManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class HybridInitializer {
    public static void init(Application application, Class<? extends Object> initializer) {
        if (instance == null) {
            instance = new HybridInitializer(application);
            // The optional initializer class is created only after the environment above is ready,
            // through a public constructor taking the Application. Any reflection failure is
            // printed and setup continues.
            if (initializer != null) {
                try {
                    Constructor<? extends Object> constructor = initializer.getConstructor(Application.class);
                    constructor.newInstance(application);
                } catch (NoSuchMethodException ignored) {
                    ignored.printStackTrace();
                } catch (IllegalAccessException ignored) {
                    ignored.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void setHandler(Result result) {
        if (instance == null) {
            return;
        }
        if (instance.handler == null) {
            return;
        }
        instance.handler.onResult(result);
    }

    public static boolean isEnabled() {
        if (instance == null) {
            return false;
        }
        if (instance.enabledChecker == null) {
            return false;
        }
        return instance.enabledChecker.isEnabled();
    }

    /**
     * Delegates to HybridEnv.loadVersion, so the value is cached after the first read.
     */
    public static String getVersion() {
        return HybridEnv.loadVersion();
    }

    private static HybridInitializer instance;

    private ResultCallback handler;
    private FeatureSwitch enabledChecker;

    private HybridInitializer(Application app) {
        HybridEnv.setApplication(app);
        JsBridge.init();

        // This factory returns no delegate for any service name.
        HandlerRouter.init(new HandlerFactory() {
            @Override
            public DelegatingHandlerManager createDelegate(String name, HandlerManager manager) {
                return null;
            }
        });

        //加载默认的组件
        ComponentManager manager = ComponentManager.getInstance();
        manager.preloadComponents();
    }
}
