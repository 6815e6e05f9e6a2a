/*
 * Flutter embedding stand-in (the Flutter engine is a host no registry serves): the members the
 * plugins call. Messages pass as Java objects, with no byte codec; FlutterEngine.getDart() is the
 * Dart side a script or test plays.
 */
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformViewRegistry;
import io.flutter.view.TextureRegistry;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

/** An engine: its messenger, plugins, platform views and the Dart side. */
public class FlutterEngine {

    private final Context context;
    private final Map<String, BinaryMessenger.MessageHandler> platformHandlers = new HashMap<>();
    private final Map<String, Function<MethodCall, MethodChannel.Reply>> dartHandlers = new HashMap<>();
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final Map<Integer, PlatformView> views = new HashMap<>();
    private final Map<Class<? extends FlutterPlugin>, FlutterPlugin> plugins = new LinkedHashMap<>();
    private Activity activity;
    private Lifecycle lifecycle;
    private ViewGroup viewContainer;

    private final BinaryMessenger messenger = new BinaryMessenger() {
        @Override
        public void setMessageHandler(String channel, MessageHandler handler) {
            if (handler == null) {
                platformHandlers.remove(channel);
            } else {
                platformHandlers.put(channel, handler);
            }
        }

        @Override
        public void send(String channel, Object message, Reply reply) {
            Function<MethodCall, MethodChannel.Reply> handler = dartHandlers.get(channel);
            // The Dart handler runs on the caller's thread and reply gets its answer before send
            // returns, whereas Flutter passes the message to the Dart isolate and replies later on
            // the platform thread.
            MethodChannel.Reply answer = handler == null ? MethodChannel.Reply.notImplemented() : handler.apply((MethodCall) message);
            if (reply != null) {
                reply.reply(answer);
            }
        }
    };

    private final TextureRegistry textureRegistry = new TextureRegistry() {
    };

    /**
     * A second factory for the same view type replaces the first and the call returns false, while
     * Flutter keeps the first factory and returns false.
     */
    private final PlatformViewRegistry platformViewRegistry = (viewTypeId, factory) -> factories.put(viewTypeId, factory) == null;

    private final FlutterPlugin.FlutterPluginBinding pluginBinding;

    private final PluginRegistry pluginRegistry = new PluginRegistry() {
        @Override
        public void add(FlutterPlugin plugin) {
            if (plugins.containsKey(plugin.getClass())) {
                return;
            }
            plugins.put(plugin.getClass(), plugin);
            plugin.onAttachedToEngine(pluginBinding);
            if (activity != null && plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding());
            }
        }

        @Override
        public boolean has(Class<? extends FlutterPlugin> pluginClass) {
            return plugins.containsKey(pluginClass);
        }

        @Override
        public FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass) {
            return plugins.get(pluginClass);
        }
    };

    private final DartSide dart = new DartSide() {
        @Override
        public void invokeMethod(String channel, String method, Object arguments, Consumer<MethodChannel.Reply> reply) {
            BinaryMessenger.MessageHandler handler = platformHandlers.get(channel);
            if (handler == null) {
                reply.accept(MethodChannel.Reply.notImplemented());
                return;
            }
            handler.onMessage(new MethodCall(method, arguments), answer -> reply.accept((MethodChannel.Reply) answer));
        }

        @Override
        public void setMethodCallHandler(String channel, Function<MethodCall, MethodChannel.Reply> handler) {
            if (handler == null) {
                dartHandlers.remove(channel);
            } else {
                dartHandlers.put(channel, handler);
            }
        }

        @Override
        public void listen(String channel, Object arguments, EventChannel.EventSink sink) {
            send(channel, new EventChannel.Listen(true, arguments, sink));
        }

        @Override
        public void cancel(String channel, Object arguments) {
            send(channel, new EventChannel.Listen(false, arguments, null));
        }

        private void send(String channel, EventChannel.Listen listen) {
            BinaryMessenger.MessageHandler handler = platformHandlers.get(channel);
            if (handler == null) {
                throw new IllegalStateException("no stream handler on " + channel);
            }
            handler.onMessage(listen, answer -> { });
        }

        @Override
        public View createPlatformView(String viewType, int id, Object creationParams) {
            PlatformViewFactory factory = factories.get(viewType);
            if (factory == null) {
                throw new IllegalStateException("no factory for view type " + viewType);
            }
            PlatformView view = factory.create(activity != null ? activity : context, id, creationParams);
            // A view made with an id already in use replaces the old entry without disposing it,
            // while Flutter throws an IllegalStateException for such an id.
            views.put(id, view);
            if (viewContainer != null) {
                // Each view fills the container, where Flutter sizes and places it as the Dart
                // layout says.
                viewContainer.addView(view.getView(), new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            return view.getView();
        }
    };

    public FlutterEngine(Context context) {
        this.context = context;
        this.pluginBinding = new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), messenger,
                textureRegistry, platformViewRegistry);
    }

    public BinaryMessenger getDartExecutor() {
        return messenger;
    }

    public PluginRegistry getPlugins() {
        return pluginRegistry;
    }

    /** The Dart side, for a script or test to play. */
    public DartSide getDart() {
        return dart;
    }

    /** Where platform views are shown. */
    public void setViewContainer(ViewGroup container) {
        viewContainer = container;
    }

    private ActivityPluginBinding activityBinding() {
        HiddenLifecycleReference reference = new HiddenLifecycleReference(lifecycle);
        Activity current = activity;
        return new ActivityPluginBinding() {
            @Override
            public Activity getActivity() {
                return current;
            }

            @Override
            public Object getLifecycle() {
                return reference;
            }
        };
    }

    /** Attaches the ActivityAware plugins to the activity. */
    public void attachToActivity(Activity activity, Lifecycle lifecycle) {
        this.activity = activity;
        this.lifecycle = lifecycle;
        for (FlutterPlugin plugin : plugins.values()) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding());
            }
        }
    }

    /** Detaches the plugins from the activity and the engine, and disposes the views. */
    public void destroy() {
        for (PlatformView view : views.values()) {
            view.dispose();
        }
        views.clear();
        for (FlutterPlugin plugin : plugins.values()) {
            // Each plugin leaves the activity and then the engine before the next one, while
            // Flutter detaches every ActivityAware plugin from the activity before it detaches any
            // plugin from the engine.
            if (activity != null && plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
            plugin.onDetachedFromEngine(pluginBinding);
        }
        plugins.clear();
        activity = null;
    }
}
