package io.idnow.autoident;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.valvidex.core.IDnowOrchestrator;

import java.util.ArrayList;
import java.util.List;

import res.ErrorStrings;
import res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class IDnowAutoIdentActivityTest {

  private static void type(EditText field, String text) {
    for (char c : text.toCharArray()) {
      field.getText().insert(field.getSelectionStart(), String.valueOf(c));
    }
  }

  @Test
  public void typedCodeIsDashedAndAnInvalidOneShowsE100() {
    IDnowAutoIdentActivity activity = Robolectric.buildActivity(IDnowAutoIdentActivity.class).setup().get();
    EditText code = activity.findViewById(ViewIds.code_input);
    TextView submit = activity.findViewById(ViewIds.submit_button);

    type(code, "ab1");
    assertEquals("AB1-", code.getText().toString());
    assertFalse(submit.isEnabled());

    type(code, "2345");
    assertEquals("AB1-2345", code.getText().toString());
    assertTrue(submit.isEnabled());

    submit.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
    assertEquals(activity.getString(ErrorStrings.error_e100), message.getText().toString());
  }

  @Test
  public void codeComesFromTheLaunchUri() {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://ident.example/start/TST-KNRAZ"));
    IDnowAutoIdentActivity activity = Robolectric.buildActivity(IDnowAutoIdentActivity.class, intent).setup().get();
    assertEquals("TST-KNRAZ", ((EditText) activity.findViewById(ViewIds.code_input)).getText().toString());
  }

  @Test
  public void aBackgroundThreadsCrashStillReachesTheHandlerInstalledBefore() throws Exception {
    Thread.UncaughtExceptionHandler jvmDefault = Thread.getDefaultUncaughtExceptionHandler();
    List<Throwable> handedOn = new ArrayList<>();
    Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handedOn.add(error));
    try {
      IDnowOrchestrator.getInstance().initialized.set(false);
      Robolectric.buildActivity(IDnowAutoIdentActivity.class).setup();
      IllegalStateException crash = new IllegalStateException("worker failed");
      Thread worker = new Thread(() -> { throw crash; });
      worker.start();
      worker.join();
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(1, handedOn.size());
      assertSame(crash, handedOn.get(0));
    } finally {
      Thread.setDefaultUncaughtExceptionHandler(jvmDefault);
    }
  }
}
