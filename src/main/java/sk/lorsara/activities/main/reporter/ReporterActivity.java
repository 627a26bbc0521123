/*
 * Uses a ReporterPage as the whole content view and forwards every activity result to it. The page
 * is created in onCreate, before any result can arrive.
 */
package sk.lorsara.activities.main.reporter;

import android.content.Intent;
import android.os.Bundle;

import sk.lorsara.activities.TrackedActivity;

/**
 * Hosts the reporter form and hands it the results of the image chooser and the camera.
 */
public class ReporterActivity extends TrackedActivity {
    private ReporterPage mReporterPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mReporterPage = new ReporterPage(this);
        setContentView(mReporterPage);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding comes after super, so this FragmentActivity still dispatches results to its
        // fragments first.
        mReporterPage.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getActivityName() {
        return "Aktivita: Reportér";
    }
}
