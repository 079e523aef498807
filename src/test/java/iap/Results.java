/*
 * Records each error as "code description" and each result as its stream source's type, in arrival
 * order, so a test can compare the latest entry as one string; last() gives null when nothing has
 * arrived.
 */
package iap;

import java.util.ArrayList;
import java.util.List;

/** Records what the plugin hands its listener. */
final class Results implements IapPlugin.ResultListener {
  final List<String> got = new ArrayList<>();

  @Override
  public void onError(String requestId, String code, String description) {
    got.add(code + " " + description);
  }

  @Override
  public void onResult(StreamSource streamSource) {
    got.add(streamSource.getType());
  }

  String last() {
    return got.isEmpty() ? null : got.get(got.size() - 1);
  }
}
