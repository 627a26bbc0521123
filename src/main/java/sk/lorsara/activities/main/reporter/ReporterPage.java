/*
 * Reporter form laid out vertically: a phone-number field, a text field and a gallery of attached
 * images. Images come from a content picker (request 2000) or the camera (request 2001), and the
 * host activity must pass those results to onActivityResult. Their paths collect in
 * mSelectedImagePath, which ReporterImageAdapter reads directly. Tapping or long-pressing a
 * gallery item asks whether to remove it. Send builds an email intent with the phone number, the
 * text and all images, then clears the list and finishes the activity.
 */
package sk.lorsara.activities.main.reporter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import sk.lorsara.activities.misc.Utils;
import sk.prosoft.lorsara.R;

import us.feras.ecogallery.EcoGallery;
import us.feras.ecogallery.EcoGalleryAdapterView;

public class ReporterPage extends LinearLayout {

    /**
     * Holds the index for the pending delete dialog, because the dialog listener reads it only
     * when a button is pressed.
     */
    private int mPosition;
    private Activity mActivity;
    private TextView mTextTF, mPhoneNumberTF;
    private ReporterImageAdapter mImageAdapter;
    private ArrayList<String> mSelectedImagePath = new ArrayList<String>();
    private EcoGallery mGallery;
    /**
     * Number of the next camera file. The first capture writes LorsaraFoto-1.jpg.
     */
    private int mCount = 1;

    public ReporterPage() {
        super(null);
    }


    public ReporterPage(Activity pActivity) {
        super(pActivity);
        mActivity = pActivity;
        this.setOrientation(LinearLayout.VERTICAL);
        // The layout is inflated without a parent and then added as this view's only child.
        View V = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.l_reporter, null);
        this.addView(V);

        mPhoneNumberTF = ((TextView) findViewById(R.id.reporter_tf_title));
        // Formats the phone number as it is typed.
        mPhoneNumberTF.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        mTextTF = ((TextView) findViewById(R.id.reporter_tf_body));

        mGallery = (EcoGallery) findViewById(R.id.reporter_gallery);
        // The adapter shares mSelectedImagePath, so every change to the list must be followed by
        // notifyDataSetChanged.
        mImageAdapter = new ReporterImageAdapter(mActivity, mSelectedImagePath);
        mGallery.setAdapter(mImageAdapter);

        createBody();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than RESULT_OK, such as a cancelled picker or camera, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2000) {
                Uri selectedImageUri = data.getData();
                // First tries to resolve the URI to a file path through MediaStore. If that fails
                // it falls back to the URI's own path, and it stops if both are null.
                String tempPath = getPath(selectedImageUri);
                if (tempPath == null) {
                    tempPath = selectedImageUri.getPath();
                    if (tempPath == null) {
                        return;
                    }
                }
                // A path already in the list is not added again, but the gallery is still shown.
                if (!mSelectedImagePath.contains(tempPath)) {
                    mSelectedImagePath.add(tempPath);
                    mImageAdapter.notifyDataSetChanged();
                }
                if (mGallery.getVisibility() == View.GONE) {
                    showGallery();
                }
            } else if (requestCode == 2001) {
                // The camera path is rebuilt from the counter rather than read from data, and it
                // is not checked for duplicates.
                mSelectedImagePath.add(getLastTakenPhotoPath());
                mImageAdapter.notifyDataSetChanged();
                if (mGallery.getVisibility() == View.GONE) {
                    showGallery();
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    public String getPath(Uri uri) {

        Cursor cursor = mActivity.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        String document_id = cursor.getString(0);
        // For a value such as "image:42" this keeps "42". Without a ':' lastIndexOf gives -1, so
        // the whole string is kept.
        document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
        cursor.close();

        cursor = mActivity.getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, android.provider.MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
        if (cursor == null) {
            return null;
        }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        cursor.close();

        return path;
    }

    /**
     * Creates the "Lorsara" folder on first use. The file name uses the current counter, e.g.
     * mCount 3 gives LorsaraFoto-3.jpg.
     */
    private File getTempFile(Context context) {
        // The folder is made under the external storage root only when it does not already exist.
        File path = new File(Environment.getExternalStorageDirectory(), "Lorsara");
        if (!path.exists()) {
            path.mkdir();
        }
        return new File(path, "LorsaraFoto-" + mCount + ".jpg");
    }

    private String getLastTakenPhotoPath() {
        // Must match the naming in getTempFile. It uses mCount - 1 because the counter is raised
        // right after the capture starts, so after the first capture it points to
        // LorsaraFoto-1.jpg.
        return Environment.getExternalStorageDirectory() + "/Lorsara/LorsaraFoto-" + (mCount - 1) + ".jpg";
    }

    public void createBody() {
        findViewById(R.id.reporter_button_select).setOnClickListener(new OnClickListener() {

            public void onClick(View arg0) {
                // The chooser lists apps that return any image type, and the picked image comes
                // back with request code 2000.
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                mActivity.startActivityForResult(Intent.createChooser(intent, mActivity.getString(R.string.reporter_select_title)), 2000);
            }
        });

        findViewById(R.id.reporter_take_picture_button).setOnClickListener(new OnClickListener() {

            public void onClick(View arg0) {
                // Without a camera feature, a toast is shown and the counter stays unchanged.
                if (mActivity.getPackageManager().
                        hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // EXTRA_OUTPUT makes the camera write straight into the numbered file. The
                    // counter below advances even if the capture is later cancelled.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile(mActivity)));
                    mActivity.startActivityForResult(intent, 2001);
                    mCount++;
                } else {
                    Toast toast = Toast.makeText(mActivity, R.string.reporter_camera_not_available, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });

        mGallery.setOnItemClickListener(new EcoGalleryAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(EcoGalleryAdapterView<?> parent, View view, int position, long id)
            {
                deleteGalleryItemDialog(position);
            }
        });
        // Returning false reports the long press as not consumed.
        mGallery.setOnItemLongClickListener(new EcoGalleryAdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(EcoGalleryAdapterView<?> parent, View view, int position, long id)
            {
                ReporterPage.this.deleteGalleryItemDialog(position);
                return false;
            }
        });
        if (mSelectedImagePath.size() > 0) {
            showGallery();
        }

        findViewById(R.id.reporter_send_button).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0)
            {
                // A multi-attachment send with MIME type message/rfc822 and a recipient taken from
                // string resources.
                final Intent i = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{mActivity.getString(R.string.reporter_email_recipient)});
                i.putExtra(Intent.EXTRA_SUBJECT, "Reportáž");

                // The body lists the sender's phone number, the platform line and a "Text:"
                // heading with a blank line, followed by the user's text, using the platform line
                // separator.
                String body = "Tel. č. odosielateľa: " + mPhoneNumberTF.getText() + System.getProperty("line.separator");
                body += "Aplikácia LorsaraApp: Android" + System.getProperty("line.separator");
                body += "Text:" + System.getProperty("line.separator") + System.getProperty("line.separator");
                i.putExtra(Intent.EXTRA_TEXT, body + mTextTF.getText());

                ArrayList<Uri> uris = new ArrayList<Uri>();
                for (String path : mSelectedImagePath) {
                    File fileIn = new File(path);
                    Uri u = Uri.fromFile(fileIn);
                    uris.add(u);
                }
                // EXTRA_STREAM is attached only when at least one image was chosen.
                if (uris.size() > 0) {
                    i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                }

                try {
                    mActivity.startActivity(Intent.createChooser(i, getResources().getString(R.string.reporter_send_email_chooser)));
                } catch (ActivityNotFoundException ex) {
                    // A failure to start the chooser only shows a toast. The tracking, clearing
                    // and finish below still run.
                    Toast.makeText(mActivity, getResources().getString(R.string.reporter_failed_to_create_chooser), Toast.LENGTH_SHORT).show();
                }

                Utils.trackHit(mActivity, "Reportér", "Odoslať reportáž");
                mSelectedImagePath.clear();
                mActivity.finish();
        }
        });
    }

    /**
     * Saves the position in a field because the anonymous listener is created here but runs later.
     */
    private void deleteGalleryItemDialog(int pPosition) {
        mPosition = pPosition;
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button acts; the negative button just closes the dialog.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // mPosition is an int, so this calls ArrayList.remove(int) and removes by
                        // index, not by value.
                        mSelectedImagePath.remove(mPosition);
                        mImageAdapter.notifyDataSetChanged();
                        // Hides the gallery once the last image is removed, which reverses
                        // showGallery.
                        if (mSelectedImagePath.size() == 0) {
                            mGallery.setVisibility(View.GONE);
                        }
                        break;

                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(mActivity.getString(R.string.reporter_gallery_question))
                .setPositiveButton(mActivity.getString(R.string.yes), dialogClickListener)
                .setNegativeButton(mActivity.getString(R.string.no), dialogClickListener).show();
    }

    private void showGallery() {
        mGallery.setVisibility(View.VISIBLE);
    }

}
