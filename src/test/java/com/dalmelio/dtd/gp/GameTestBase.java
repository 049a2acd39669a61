package com.dalmelio.dtd.gp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dalmelio.android.sdk.feature.audiowithchat.AudioLiveWithChatManager;
import com.dalmelio.android.sdk.service.chat.PrivateChatService;
import com.dalmelio.android.sdk.service.group.GroupService;
import com.dalmelio.android.sdk.service.live.audio.AudioLiveService;
import com.dalmelio.android.sdk.service.live.audio.PlayService;
import com.dalmelio.android.sdk.service.live.audio.PushService;
import com.dalmelio.android.sdk.service.user.UserService;
import com.mellaren.of.kings.EmpireActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import org.cocos2dx.engine.GameEngine;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Every test starts from a fresh engine stand-in and fresh service singletons, since the sandbox
 * keeps static state from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    /**
     * Sets to null every static field whose type is the class itself, on each listed service. This
     * drops any instance an earlier test left, because the sandbox keeps static fields alive
     * across tests.
     */
    @Before
    public void resetGame() throws Exception {
        GameEngine.reset();
        for (Class<?> singleton : new Class<?>[]{UserService.class, GroupService.class, PrivateChatService.class,
                AudioLiveService.class, PushService.class, PlayService.class, AudioLiveWithChatManager.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == singleton) {
                    setField(null, field, null);
                }
            }
        }
    }

    /**
     * setup drives the activity through creation, start and resume. Callers can then pause, stop
     * or destroy it through the returned controller.
     */
    protected static ActivityController<EmpireActivity> startGame() {
        return Robolectric.buildActivity(EmpireActivity.class).setup();
    }

    /** Takes the started activities in order until one of the class; null when none is left. */
    protected static Intent nextStarted(Class<?> activity) {
        Application app = RuntimeEnvironment.getApplication();
        // Each call consumes intents from the shadow's queue. Non-matching intents taken before
        // the match are lost to later calls, and a missing class drains the whole queue.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                return intent;
            }
        }
        return null;
    }

    protected static void setField(Object owner, Field field, Object value) throws Exception {
        // setAccessible is needed because most targets are private fields of classes outside the
        // test.
        field.setAccessible(true);
        field.set(owner, value);
    }

    protected static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        setField(null, owner.getDeclaredField(name), value);
    }

    @SuppressWarnings("unchecked")
    protected static <T> T getField(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        while (!java.util.Arrays.stream(type.getDeclaredFields()).anyMatch(f -> f.getName().equals(name))) {
            type = type.getSuperclass();
        }
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The cast is unchecked, so a wrong expected type only fails as a ClassCastException where
        // the caller assigns the result.
        return (T) field.get(owner);
    }

    /** Runs the main looper until the condition holds; network answers arrive from other threads. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 1000 rounds of idling plus a 10 ms sleep, about ten seconds. The final
        // assertion then fails with "condition not reached".
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
