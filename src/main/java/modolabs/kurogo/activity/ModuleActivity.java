package modolabs.kurogo.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.fragment.SplashFragment;
import helpers.PermissionHelper;
import kgo.KgoUrlCreator;
import modolabs.kurogo.application.KurogoApplication;
import modolabs.kurogo.views.BottomBarLoader;
import navigation.Navigator;
import za.ac.up.m.R;

/**
 * The launcher activity: a toolbar over the module container, which starts with the splash.
 */
public class ModuleActivity extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.module_container, new SplashFragment(), SplashFragment.TAG)
                    .commit();
        }
    }

    public final Toolbar getToolbar() {
        return toolbar;
    }

    public final void showBottomLoader() {
        BottomBarLoader loader = KurogoApplication.instance.bottomBarLoader;
        if (loader != null) {
            loader.setIndicatorMode(BottomBarLoader.IndicatorMode.Loading);
            loader.setVisibility(View.VISIBLE);
        }
    }

    public final void hideBottomLoader() {
        BottomBarLoader loader = KurogoApplication.instance.bottomBarLoader;
        if (loader != null) {
            loader.setVisibility(View.GONE);
        }
    }

    public final void openUrl(String url, boolean external) {
        Navigator.open(this, KgoUrlCreator.create(url), !external);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(permissions, grantResults);
    }
}
