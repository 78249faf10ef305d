package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.camera.core.CameraSelector;
import androidx.compose.ui.platform.ViewRootForTest;
import androidx.recyclerview.widget.RecyclerView;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;

import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.util.Base64;

import backend.IdentBackend;

import camera.standin.StandInCameraX;
import camera.standin.StandInYuvImage;
import com.bellera.sdk.core.internal.IadHandler;

import iad.IadServer;

import camera.standin.StandInCamera;
import camera.standin.FramesKt;
import camera.standin.StandInCameraController;
import camera.standin.TestImage;
import camera.standin.TestImages;

import chip.ChipIsoDep;
import chip.TestDocumentChip;

import docserver.DocumentServer;

import nl.galtatia.ocr.vizcapture.api.VIZCaptureView;

import screen.StandInScreenCapture;

import testing.InternalTestConfiguration;

import java.security.MessageDigest;

import de.valvidex.core.IDnowConfig;

import io.idnow.autoident.IDnowAutoIdentActivity;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** Drives the program for {@link Start}: one activity stack, actions, screen printouts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ChipIsoDep.class, StandInCameraX.Provider.class, StandInCameraX.Analysis.class, StandInCameraX.Video.class,
    StandInCameraX.Capture.class, StandInYuvImage.class,
    StandInScreenCapture.Manager.class, StandInScreenCapture.Projection.class, StandInScreenCapture.Recorder.class})
public class Driver {

  private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
  private final Set<ConnectivityManager.NetworkCallback> announced = Collections.newSetFromMap(new IdentityHashMap<>());
  private final List<ServiceController<? extends Service>> services = new ArrayList<>();
  /** A screen of another app (the system's screen-capture consent, a photo picker or file chooser) started for a result. */
  private Intent asked;
  private String camera = "";

  @Test
  public void run() throws Exception {
    String[] actions = System.getProperty("start.actions", "").split("\n");
    Intent launch = new Intent(Intent.ACTION_MAIN);
    int first = 0;
    IdentBackend backend = new IdentBackend();
    List<String> features = new ArrayList<>();
    boolean planar = false;
    for (; first < actions.length; first++) {
      if (actions[first].startsWith("uri:")) {
        launch = new Intent(Intent.ACTION_VIEW, Uri.parse(actions[first].substring(4)));
      } else if (actions[first].startsWith("script:")) {
        backend.script(Arrays.asList(actions[first].substring(7).split(",")));
      } else if (actions[first].startsWith("feature:")) {
        features.add(actions[first].substring(8));
      } else if (actions[first].equals("camera:planar")) {
        planar = true;
      } else if (actions[first].startsWith("camera:")) {
        camera = actions[first].substring(7);
      } else {
        break;
      }
    }
    // The user allows the camera when the ident screen asks (camera:denied: refuses it).
    if (!camera.equals("denied")) {
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }
    // The back camera sees an ID card on the desk (camera:passport: a passport's data page).
    TestImage document = camera.equals("passport")
        ? TestImages.INSTANCE.documentPage(720, 1280, TestImages.INSTANCE.getTD3_MRZ(), 125f / 88f, 0.32f)
        : TestImages.INSTANCE.documentPage(720, 1280, TestImages.INSTANCE.getTD1_MRZ(), 85.6f / 53.98f, 0.28f);
    // Its sensor lies across the phone: the frame is the upright scene turned a quarter, to be turned back by 270°;
    // its chroma interleaved (camera:planar: in two planes, as some devices give it).
    TestImage backFrame = FramesKt.turnedClockwise(document);
    StandInCameraX.cameras.put(CameraSelector.LENS_FACING_BACK,
        new StandInCamera(() -> backFrame, StandInCamera.Facing.BACK, 33, 270, planar ? 1 : 2));
    // The phone has NFC, switched on; the document reader's server is the stand-in, trusted and pinned.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
    // What ML Kit's init provider does at app start on a device (the manifest's registrars).
    com.google.mlkit.common.sdkinternal.MlKitContext.initializeIfNeeded(RuntimeEnvironment.getApplication());
    DocumentServer documents = new DocumentServer();
    for (String feature : features) {
      documents.feature(feature);
    }
    // The app allows the new screens that the document server may turn on.
    lh.FeatureFlags.setNewUxAllowed(true);
    documents.trustInThisProcess();
    backend.readid(documents.getBaseUrl().toString(), Base64.encodeToString(
        MessageDigest.getInstance("SHA-256").digest(documents.getCaCertificate().getPublicKey().getEncoded()), Base64.NO_WRAP));
    System.out.println("-- stand-in document server at " + documents.getBaseUrl());
    // The video liveness uploads its recording to the IAD server.
    IadHandler.setEndpoint(new IadServer().start().getUrl());
    backend.start();
    System.out.println("-- stand-in backend at " + backend.baseUrl() + ", codes " + backend.codes());
    IDnowConfig.Builder.getInstance().setCustomEndpoints(Collections.singletonList(backend.endpoint()));
    stack.add(Robolectric.buildActivity(IDnowAutoIdentActivity.class, launch).setup());
    settle(200);
    print("start");
    for (int i = first; i < actions.length; i++) {
      if (actions[i].equals("offline")) {
        backend.close();
        System.out.println("-- stand-in backend stopped");
      } else if (!actions[i].isEmpty()) {
        perform(actions[i]);
        if (!actions[i].startsWith("png:")) {
          print(actions[i]);
        }
      }
    }
    System.out.println("-- backend received REST: " + backend.requests());
    System.out.println("-- backend received socket commands: " + backend.receivedCommands());
    System.out.println("-- document server received: " + documents.getPaths());
    for (java.util.Map<String, Object> message : backend.received()) {
      if (!"HEARTBEAT".equals(message.get("command"))) {
        System.out.println("-- backend got " + message);
      }
    }
    if (!backend.cancelled().isEmpty()) {
      System.out.println("-- backend received cancel reports: " + backend.cancelled());
    }
  }

  private void perform(String action) throws Exception {
    String arg = action.contains(":") ? action.substring(action.indexOf(':') + 1) : "";
    Activity top = top();
    if (action.startsWith("type:")) {
      EditText field = focusedField(top);
      for (char c : arg.toCharArray()) {
        int at = Math.max(field.getSelectionStart(), 0);
        field.getText().insert(at, String.valueOf(c));
        settle(0);
      }
    } else if (action.startsWith("erase:")) {
      EditText field = focusedField(top);
      for (int n = Integer.parseInt(arg); n > 0 && field.length() > 0; n--) {
        int at = field.getSelectionStart() > 0 ? field.getSelectionStart() : field.length();
        field.getText().delete(at - 1, at);
        settle(0);
      }
    } else if (action.startsWith("click:")) {
      View root = dialogRoot() != null ? dialogRoot() : top.getWindow().getDecorView();
      View view = described(root, arg, true);
      if (view == null) {
        view = find(root, TextView.class, arg);
      }
      if (view == null) {
        view = described(root, arg, false);
      }
      if (view instanceof EditText) {
        // A tap on a text field puts the cursor there.
        view.requestFocus();
        settle(200);
        return;
      }
      if (view == null && link(root, arg)) {
        settle(200);
        return;
      }
      if (view == null) {
        throw new IllegalStateException("nothing to click named '" + arg + "'");
      }
      View target = view;
      while (!target.isClickable() && target.getParent() instanceof View && !(target.getParent() instanceof AdapterView)) {
        target = (View) target.getParent();
      }
      if (!target.isEnabled() || !view.isEnabled()
          || !target.isClickable() && !(target.getParent() instanceof AdapterView)) {
        // A user can't click a disabled view (some buttons are disabled as not clickable).
        throw new IllegalStateException("'" + arg + "' is disabled");
      }
      if (target.getParent() instanceof AdapterView) {
        // A row of a list: the list handles the tap.
        AdapterView<?> list = (AdapterView<?>) target.getParent();
        int position = list.getPositionForView(target);
        list.performItemClick(target, position, list.getItemIdAtPosition(position));
      } else {
        target.performClick();
      }
    } else if (action.equals("scroll")) {
      // The user swipes each shown list to its end.
      scrollLists(top.getWindow().getDecorView());
    } else if (action.equals("allow") || action.startsWith("pick:") || action.equals("back") && asked != null) {
      // The user answers the other app's screen: allows, picks a file (its Uri the result's data, as a chooser
      // gives it), or leaves it with back.
      if (asked == null) {
        throw new IllegalStateException("no other app's screen to answer");
      }
      shadowOf(top).receiveResult(asked, action.equals("back") ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
          new Intent().setData(arg.isEmpty() ? null : Uri.fromFile(new java.io.File(arg))));
      asked = null;
      stack.get(stack.size() - 1).resume();
    } else if (action.equals("back")) {
      Dialog dialog = ShadowDialog.getLatestDialog();
      if (dialog != null && dialog.isShowing()) {
        dialog.onBackPressed();
      } else {
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
      }
    } else if (action.equals("pause")) {
      // The user sends the app to the background.
      stack.get(stack.size() - 1).pause().stop();
    } else if (action.equals("resume")) {
      stack.get(stack.size() - 1).restart().resume();
    } else if (action.equals("chip")) {
      // The passport chip stand-in (the camera's specimen) laid on the phone's NFC antenna.
      ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(top));
      if (nfc.isInReaderMode()) {
        ChipIsoDep.connectTo(new TestDocumentChip(String.join("\n", TestImages.INSTANCE.getTD3_MRZ())));
        nfc.dispatchTagDiscovered(ShadowNfcAdapter.createMockTag());
        System.out.println("-- chip laid on the phone");
      } else {
        System.out.println("-- chip laid on the phone: no app reads (NFC reader mode is off)");
      }
    } else if (action.startsWith("wait:")) {
      settle((long) (Double.parseDouble(arg) * 1000));
      return;
    } else if (action.startsWith("png:")) {
      screenshot(arg);
      return;
    } else {
      throw new IllegalArgumentException("unknown action: " + action);
    }
    settle(200);
  }

  /** Lets background work and the main looper run for the given time, launching started activities. */
  private void settle(long millis) throws InterruptedException {
    long end = System.currentTimeMillis() + millis;
    do {
      idleStep();
      follow();
      announceNetwork();
      answerPermissions();
      installCameras(top().getWindow().getDecorView());
      if (millis > 0) {
        Thread.sleep(20);
      }
    } while (System.currentTimeMillis() < end);
  }

  /**
   * Runs the main looper for 50 ms of clock. Each frame moves the clock on, so an endless
   * animation (a Compose spinner) would keep the looper busy for ever: it gets 200 ms more at most.
   */
  private static void idleStep() {
    ShadowLooper looper = shadowOf(Looper.getMainLooper());
    ShadowSystemClock.advanceBy(Duration.ofMillis(50));
    long limit = SystemClock.uptimeMillis() + 200;
    while (!looper.isIdle() && SystemClock.uptimeMillis() < limit) {
      looper.runOneTask();
    }
  }

  /**
   * As a phone does, the system tells each network callback that the app registers of the network
   * it is on (Robolectric's connectivity service calls none).
   */
  private void announceNetwork() {
    ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
      if (announced.add(callback)) {
        callback.onAvailable(connectivity.getActiveNetwork());
      }
    }
  }

  @SuppressWarnings("unchecked")
  private void follow() {
    Intent next;
    while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
      // The same start's request code: -1 unless started for a result (a chooser is).
      int request = shadowOf(top()).getNextStartedActivityForResult().requestCode;
      if (next.getComponent() == null && request < 0) {
        System.out.println("-- sent " + next.getAction() + " " + next.getData() + " (to another app)");
        continue;
      }
      if (next.getComponent() == null
          || !next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
        System.out.println("-- started " + other(next) + " (another app: '"
            + (next.getComponent() == null ? "pick:<file>" : "allow") + "' or 'back')");
        asked = next;
        stack.get(stack.size() - 1).pause();
        continue;
      }
      try {
        Class<? extends Activity> type =
            (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        System.out.println("-- started " + type.getSimpleName());
        stack.add(Robolectric.buildActivity(type, next).setup());
      } catch (ClassNotFoundException e) {
        throw new IllegalStateException(e);
      }
    }
    // The system runs the services the app starts, and ends those it stops.
    Intent service;
    while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
      try {
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
        System.out.println("-- started service " + type.getSimpleName());
        services.add(Robolectric.buildService(type, service).create().startCommand(0, services.size() + 1));
      } catch (ClassNotFoundException e) {
        throw new IllegalStateException(e);
      }
    }
    while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
      for (ServiceController<? extends Service> running : new ArrayList<>(services)) {
        if (running.get().getClass().getName().equals(service.getComponent().getClassName())) {
          System.out.println("-- stopped service " + running.get().getClass().getSimpleName());
          services.remove(running);
          running.destroy();
        }
      }
    }
    while (stack.size() > 1 && stack.get(stack.size() - 1).get().isFinishing()) {
      ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
      System.out.println("-- finished " + done.get().getClass().getSimpleName());
      done.pause().stop().destroy();
      Activity caller = top();
      try {
        // Started for a result: the caller gets it, as from the system.
        shadowOf(caller).receiveResult(done.get().getIntent(), shadowOf(done.get()).getResultCode(),
            shadowOf(done.get()).getResultIntent());
      } catch (RuntimeException notForResult) {
        // started without a request code: nothing to hand back
      }
      stack.get(stack.size() - 1).resume();
    }
  }

  private Object answered;

  /** With camera:denied the user refuses what the system's permission dialog asks for. */
  private void answerPermissions() {
    Activity top = top();
    ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
    if (camera.equals("denied") && request != null && request != answered) {
      answered = request;
      int[] results = new int[request.requestedPermissions.length];
      Arrays.fill(results, PackageManager.PERMISSION_DENIED);
      System.out.println("-- permission dialog: " + String.join(", ", request.requestedPermissions) + " denied");
      top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }
  }

  private final java.util.Set<View> cameras =
      Collections.newSetFromMap(new java.util.IdentityHashMap<>());

  /** The document camera: frames of a passport data page (the chip's specimen) drawn in code. */
  private void installCameras(View view) {
    if (view instanceof VIZCaptureView && cameras.add(view)) {
      StandInCamera camera = new StandInCamera(() -> TestImages.INSTANCE.documentPage(1920, 1080,
          TestImages.INSTANCE.getTD3_MRZ(), 125f / 88f, 0.7f), StandInCamera.Facing.BACK, 33, 0);
      ((VIZCaptureView) view).setInternalTestConfiguration(new InternalTestConfiguration(
          (executor, preview, overlay, callback) -> new StandInCameraController(camera, executor, callback, true)));
      System.out.println("-- camera stand-in: passport data page");
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        installCameras(((ViewGroup) view).getChildAt(i));
      }
    }
  }

  private static void scrollLists(View view) {
    if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getAdapter() != null) {
      ((RecyclerView) view).smoothScrollToPosition(Math.max(((RecyclerView) view).getAdapter().getItemCount() - 1, 0));
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        scrollLists(((ViewGroup) view).getChildAt(i));
      }
    }
  }

  /** Another app's screen: its component, or what a chooser was asked for (action, types). */
  private static String other(Intent intent) {
    return intent.getComponent() != null ? intent.getComponent().flattenToShortString() : intent.getAction()
        + (intent.hasExtra(Intent.EXTRA_MIME_TYPES) ? " " + String.join(",", intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)) : "");
  }

  private Activity top() {
    return stack.get(stack.size() - 1).get();
  }

  private View dialogRoot() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
  }

  private int results;

  private void print(String after) {
    List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag(IDnowAutoIdentActivity.LOG_TAG);
    for (; results < log.size(); results++) {
      System.out.println("-- result to the launcher: " + log.get(results).msg);
    }
    System.out.println("== after " + after + ": " + top().getClass().getSimpleName() + " ==");
    if (asked != null) {
      System.out.println("  [another app on top] " + other(asked));
    }
    List<String> lines = new ArrayList<>();
    texts(top().getWindow().getDecorView(), lines);
    lines.forEach(l -> System.out.println("  " + l));
    View dialog = dialogRoot();
    if (dialog != null) {
      System.out.println("  [dialog]");
      lines.clear();
      texts(dialog, lines);
      lines.forEach(l -> System.out.println("    " + l));
    }
    PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    if (popup != null && popup.isShowing()) {
      System.out.println("  [popup]");
      lines.clear();
      texts(popup.getContentView(), lines);
      lines.forEach(l -> System.out.println("    " + l));
    }
  }

  private void texts(View view, List<String> out) {
    if (!view.isShown()) {
      return;
    }
    if (view instanceof EditText) {
      EditText field = (EditText) view;
      out.add("[field] " + (field.length() > 0 ? field.getText() : field.getHint() != null ? "(" + field.getHint() + ")" : "(empty)"));
    } else if (view instanceof TextView && ((TextView) view).length() > 0) {
      TextView text = (TextView) view;
      out.add((text.isClickable() ? (text.isEnabled() ? "[button] " : "[button, disabled] ") : "")
          + text.getText());
    } else if (view.isClickable() && view.getContentDescription() != null && !(view instanceof ViewGroup)) {
      out.add("[button] " + view.getContentDescription());
    } else if (view instanceof WebView) {
      out.add("[web page] " + shadowOf((WebView) view).getLastLoadedUrl());
    } else if (view instanceof ViewRootForTest) {
      composeTexts(((ViewRootForTest) view).getSemanticsOwner().getRootSemanticsNode(), out);
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        texts(group.getChildAt(i), out);
      }
    }
  }

  /** The texts of a Compose screen (its semantics), buttons marked. */
  private static void composeTexts(SemanticsNode node, List<String> out) {
    List<AnnotatedString> text = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getText());
    if (text != null) {
      boolean button = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsActions.INSTANCE.getOnClick()) != null;
      text.forEach(t -> out.add((button ? "[button] " : "") + t.getText()));
    }
    node.getChildren().forEach(child -> composeTexts(child, out));
  }

  @SuppressWarnings("unchecked")
  private static <T extends View> T find(View view, Class<T> type, String text) {
    if (type.isInstance(view) && view.isShown()
        && (text == null || text.contentEquals(((TextView) view).getText()))) {
      return (T) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        T found = find(((ViewGroup) view).getChildAt(i), type, text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** The text field with the cursor, else the first one. */
  private static EditText focusedField(Activity top) {
    View focus = top.getWindow().getDecorView().findFocus();
    return focus instanceof EditText ? (EditText) focus : find(top.getWindow().getDecorView(), EditText.class, null);
  }

  /** Clicks the link with that text inside a shown text, as a tap on it does. */
  private static boolean link(View view, String text) {
    if (view.isShown() && view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
      Spanned spanned = (Spanned) ((TextView) view).getText();
      for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
        if (text.contentEquals(spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)))) {
          span.onClick(view);
          return true;
        }
      }
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        if (link(((ViewGroup) view).getChildAt(i), text)) {
          return true;
        }
      }
    }
    return false;
  }

  /** A shown view whose content description (an icon button) or hint (an empty text field) is the text. */
  private static View described(View view, String text, boolean hint) {
    if (view.isShown() && (hint ? view instanceof EditText && ((EditText) view).length() == 0
        && text.contentEquals(String.valueOf(((EditText) view).getHint()))
        : text.contentEquals(String.valueOf(view.getContentDescription()))
        // a checked box keeps its description: the next unchecked one of that name is meant
        && !(view instanceof Checkable && ((Checkable) view).isChecked()))) {
      return view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = described(((ViewGroup) view).getChildAt(i), text, hint);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** Sets the frame time that view animations read, as a real frame does before drawing. */
  private static void frameTime(View root) throws ReflectiveOperationException {
    Field info = View.class.getDeclaredField("mAttachInfo");
    info.setAccessible(true);
    Object attachInfo = info.get(root);
    Field time = attachInfo.getClass().getDeclaredField("mDrawingTime");
    time.setAccessible(true);
    time.setLong(attachInfo, SystemClock.uptimeMillis());
  }

  private void screenshot(String file) throws Exception {
    View root = top().getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
        Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    // A view animation starts at its first frame: one frame, then the drawing after it has run.
    frameTime(root);
    root.draw(canvas);
    settle(500);
    frameTime(root);
    root.draw(canvas);
    View dialog = dialogRoot();
    if (dialog != null) {
      canvas.translate((root.getWidth() - dialog.getWidth()) / 2f,
          (root.getHeight() - dialog.getHeight()) / 2f);
      dialog.draw(canvas);
    }
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("-- wrote " + file);
  }
}
