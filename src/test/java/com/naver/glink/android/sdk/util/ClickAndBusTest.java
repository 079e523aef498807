/*
 * Checks the click throttle's one-second window against the Robolectric main-looper clock, and the
 * event bus helper's register, post and unregister rules. Both helpers are called directly, with
 * no layout or activity involved.
 */
package com.naver.glink.android.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClickAndBusTest {

  @Test
  public void secondClickWithinASecondIsDropped() {
    final int[] clicks = {0};
    ThrottledClickListener listener = new ThrottledClickListener() {
      @Override
      public void onThrottledClick(View v) {
        clicks[0]++;
      }
    };
    View view = new View(RuntimeEnvironment.getApplication());
    // A device's clock has run far longer than a second when the first click comes.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    listener.onClick(view);
    // 999 ms after the first click the second is still inside the window and is dropped; one more
    // millisecond makes a full second, so the third click counts.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
    listener.onClick(view);
    assertEquals(1, clicks[0]);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
    listener.onClick(view);
    assertEquals(2, clicks[0]);
  }

  static class Subscriber {
    final List<String> got = new ArrayList<>();

    @Subscribe
    public void on(String event) {
      got.add(event);
    }
  }

  @Test
  public void postReachesARegisteredSubscriberOnly() {
    Subscriber subscriber = new Subscriber();
    EventBusHelper.register(subscriber);
    // A second register and a second unregister raise nothing, and the subscriber gets "one"
    // exactly once and nothing posted after the first unregister.
    EventBusHelper.register(subscriber);
    EventBusHelper.post("one");
    EventBusHelper.unregister(subscriber);
    EventBusHelper.post("two");
    EventBusHelper.unregister(subscriber);
    assertEquals(1, subscriber.got.size());
    assertEquals("one", subscriber.got.get(0));
  }
}
