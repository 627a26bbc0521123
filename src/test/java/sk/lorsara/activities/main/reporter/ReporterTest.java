/*
 * Exercises the reporter form that the main screen's header menu opens, under Robolectric. Setup
 * registers Provider under two authorities, starts the app, taps the menu's last item and builds
 * ReporterActivity from the intent the main activity started. The helpers drive the form's buttons
 * and feed back activity results: pick answers the image chooser with a Uri, takePicture turns the
 * camera feature on before starting a capture, and answer presses a button in the latest dialog.
 * The tests then read the gallery adapter's items, which are file paths, its visibility, toasts
 * and the outgoing mail intent.
 */
package sk.lorsara.activities.main.reporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import sk.lorsara.FeedTestCase;
import sk.lorsara.activities.main.MainActivity;
import sk.prosoft.lorsara.R;
import us.feras.ecogallery.EcoGallery;

public class ReporterTest extends FeedTestCase {

    /**
     * Stands in for a document provider ("docs": column 0 is the Uri's last segment, no row for
     * "none") and the media provider ("media": an image's DATA is /pics/ID.jpg, no row for id 0;
     * its scanner hands a file's Uri back).
     */
    public static class Provider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", MediaStore.Images.Media.DATA});
            String id = "media".equals(uri.getAuthority()) ? args[0] : uri.getLastPathSegment();
            if (!id.equals("none") && !id.equals("0")) {
                cursor.addRow(new Object[]{id, "/pics/" + id + ".jpg"});
            }
            return cursor;
        }
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private MainActivity main;
    private PopupMenu popup;
    private ReporterActivity reporter;

    /**
     * Both authorities are registered before the app starts, so the form's lookups reach Provider
     * from the first screen on.
     */
    @Before
    public void openReporterFromTheMenu() {
        Robolectric.setupContentProvider(Provider.class, "docs");
        Robolectric.setupContentProvider(Provider.class, "media");
        main = startApp();
        main.findViewById(R.id.header_menu).performClick();
        popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is invoked directly with the menu's last item, which the first test checks
        // is titled "Reportér". An item added after it would change what this opens.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(popup.getMenu().size() - 1));
        // getNextStartedActivity takes main's started intent off its queue. setup() runs the
        // activity through create, start and resume, so its views exist.
        reporter = Robolectric.buildActivity(ReporterActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private EcoGallery gallery() {
        return reporter.findViewById(R.id.reporter_gallery);
    }

    /**
     * Collects each adapter item in order. The tests compare the list with path strings, so each
     * item is expected to equal its path.
     */
    private ArrayList<Object> photos() {
        ArrayList<Object> photos = new ArrayList<>();
        for (int i = 0; i < gallery().getAdapter().getCount(); i++) {
            photos.add(gallery().getAdapter().getItem(i));
        }
        return photos;
    }

    /**
     * Each call clicks the select button anew and answers that chooser with RESULT_OK and the
     * given Uri as data. This lets a test pick several images in a row.
     */
    private void pick(String uri) {
        reporter.findViewById(R.id.reporter_button_select).performClick();
        Intent chooser = shadowOf(reporter).getNextStartedActivityForResult().intent;
        shadowOf(reporter).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
    }

    /**
     * Presses the given button of the most recent dialog, then calls idle() before the caller
     * checks the gallery.
     */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /** Clicks the camera button, with a camera, and returns the started capture. */
    private Intent takePicture() {
        // Without this flag the button only shows a toast instead of starting a capture, as the
        // third test checks.
        shadowOf(reporter.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        reporter.findViewById(R.id.reporter_take_picture_button).performClick();
        return shadowOf(reporter).getNextStartedActivityForResult().intent;
    }

    /**
     * The digits are appended one by one, as typing would, and the whole text must then read (212)
     * 555-1234. The field with id reporter_tf_title is the one that takes the phone number.
     */
    @Test
    public void menuOpensTheFormWhosePhoneNumberFormatsAsTyped() {
        assertEquals("Reportér", popup.getMenu().getItem(popup.getMenu().size() - 1).getTitle());
        EditText phone = reporter.findViewById(R.id.reporter_tf_title);
        for (char digit : "2125551234".toCharArray()) {
            phone.getText().append(digit);
        }
        assertEquals("(212) 555-1234", phone.getText().toString());
    }

    @Test
    public void aPickedImageJoinsTheGalleryOnce() {
        reporter.findViewById(R.id.reporter_button_select).performClick();
        // Peeking leaves the started chooser queued; the actual GET_CONTENT request sits under its
        // EXTRA_INTENT.
        ShadowActivity.IntentForResult chooser = shadowOf(reporter).peekNextStartedActivityForResult();
        Intent chooserTarget = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(2000, chooser.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, chooserTarget.getAction());
        assertEquals("image/*", chooserTarget.getType());

        // Picking the same Uri twice must still leave one entry. image:42 resolves through
        // Provider's media rows to /pics/42.jpg.
        pick("content://docs/image%3A42");
        pick("content://docs/image%3A42");
        assertEquals(Arrays.asList("/pics/42.jpg"), photos());
        assertEquals(View.VISIBLE, gallery().getVisibility());
    }

    @Test
    public void aTakenPhotoJoinsTheGalleryAndWithoutCameraAToastShows() {
        // With no camera feature set, the tap only shows a toast.
        reporter.findViewById(R.id.reporter_take_picture_button).performClick();
        assertEquals("Fotoaparát nie je k dispozícii", ShadowToast.getTextOfLatestToast());

        Intent capture = takePicture();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The first capture is numbered 1 and aimed at Lorsara/LorsaraFoto-1.jpg under external
        // storage.
        String output = ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Lorsara/LorsaraFoto-1.jpg").getPath(), output);

        // The result carries no data, yet the gallery gains the output path that the capture
        // intent named.
        shadowOf(reporter).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(output), photos());
        assertEquals(View.VISIBLE, gallery().getVisibility());
    }

    @Test
    public void aTappedOrPressedPhotoIsRemovedOnYes() {
        pick("content://docs/image%3A1");
        pick("content://docs/image%3A2");
        // A tap on item 0 asks the same question as a long press. Answering no keeps both photos.
        gallery().performItemClick(gallery().getChildAt(0), 0, 0);
        assertEquals("Odstrániť túto fotku?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, photos().size());

        // The long-press listener is called directly. Yes removes item 0, so /pics/2.jpg moves to
        // index 0 and the gallery stays visible.
        gallery().getOnItemLongClickListener().onItemLongClick(gallery(), gallery().getChildAt(0), 0, 0);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("/pics/2.jpg"), photos());
        assertEquals(View.VISIBLE, gallery().getVisibility());

        // Removing the last photo hides the gallery with GONE, not INVISIBLE.
        gallery().performItemClick(gallery().getChildAt(0), 0, 0);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(photos().isEmpty());
        assertEquals(View.GONE, gallery().getVisibility());
    }

    @Test
    public void sendMailsTheReportWithPhotosAndCloses() {
        ((EditText) reporter.findViewById(R.id.reporter_tf_title)).setText("0905123456");
        ((EditText) reporter.findViewById(R.id.reporter_tf_body)).setText("Hori na namesti");
        // One picked image gives exactly one attachment.
        pick("content://docs/image%3A42");
        reporter.findViewById(R.id.reporter_send_button).performClick();

        // The started activity is a chooser; the mail itself is the intent stored under its
        // EXTRA_INTENT.
        Intent mail = shadowOf(reporter).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("reporter@lorsara.sk", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Reportáž", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The phone number must appear somewhere in the body, and the typed text must end it.
        assertTrue(body, body.contains("0905123456") && body.endsWith("Hori na namesti"));
        ArrayList<Uri> attached = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The attachment is the file Uri of the resolved path, the same form Provider.call builds
        // from a path.
        assertEquals(Arrays.asList(Uri.fromFile(new File("/pics/42.jpg"))), attached);
        // Sending finishes only the reporter, so the main screen stays underneath.
        assertTrue(reporter.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void getPathReadsTheIdAfterTheLastColonElseNull() {
        // getPath belongs to the page view, reached as the first child of the activity's content
        // frame.
        ReporterPage page = (ReporterPage) ((ViewGroup) reporter.findViewById(android.R.id.content)).getChildAt(0);
        // "primary:image:42" gives 42, read after the last colon, and so /pics/42.jpg. "17" has no
        // colon and is used whole. "none" and "image:0" lead to ids for which Provider returns no
        // row, so the result is null.
        assertEquals("/pics/42.jpg", page.getPath(Uri.parse("content://docs/primary%3Aimage%3A42")));
        assertEquals("/pics/17.jpg", page.getPath(Uri.parse("content://docs/17")));
        assertNull(page.getPath(Uri.parse("content://docs/none")));
        assertNull(page.getPath(Uri.parse("content://docs/image%3A0")));
    }

    @Test
    public void pickedPathFallsBackToTheUrisOwnPathAndOnlyOkResultsCount() {
        // The result for a file Uri is that Uri's own path, /sdcard/a.jpg.
        pick("file:///sdcard/a.jpg");
        assertEquals(Arrays.asList("/sdcard/a.jpg"), photos());
        reporter.findViewById(R.id.reporter_button_select).performClick();
        // A cancelled chooser result with null data leaves the single photo in place.
        shadowOf(reporter).receiveResult(shadowOf(reporter).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, photos().size());
    }

    @Test
    public void eachCaptureTakesTheNextNumberEvenIfCancelled() {
        // The first capture is cancelled and adds nothing, yet it still uses number 1, so the
        // second aims at LorsaraFoto-2.jpg.
        Intent first = takePicture();
        shadowOf(reporter).receiveResult(first, Activity.RESULT_CANCELED, null);
        assertTrue(photos().isEmpty());
        Intent second = takePicture();
        String output = ((Uri) second.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        assertTrue(output, output.endsWith("/Lorsara/LorsaraFoto-2.jpg"));
        shadowOf(reporter).receiveResult(second, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(output), photos());
    }
}
