/*
 * Lets the user pick a saved file from either the PROJECT or the MIDI folder under the Settings
 * path and hands its full path back to the calling activity; the "tipShare" string extra chooses
 * the folder. onCreate sizes the views, sets the title and hint for the mode and calls getDir,
 * which lists the files and wires row taps. A row tap records the file's path in selectProject and
 * shows its name in the field, and the select button then returns that path as the result. Tapping
 * outside the panel closes the screen with no result.
 */
package tech.jalrenex.mg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tech.jalrenex.mg.component.button.SmoothButton;
import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.util.DisplayInfo;
import tech.jalrenex.mg.util.ItemPatterns.ItemListString;

public class SelectProjectActivity extends Activity {

    /**
     * Mode read from the intent; "PROJECT" or "MIDI" picks the folder, the texts and the result
     * key.
     */
    private String tipShare;
    private EditText etSelectProject;
    /**
     * Full path of the last tapped row; null until a row is tapped.
     */
    private String selectProject;
    /**
     * Folder listed by getDir, ending in a slash.
     */
    private String PATH;
    private float sizeFont;
    private ListView listSelect;
    /**
     * Full paths, index-aligned with the names the adapter shows.
     */
    private List<String> mPathList = null;
    private ItemListString ILS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_select_project);
        DisplayInfo displayInfo = new DisplayInfo(this);

        ImageView ivBackground = (ImageView) findViewById(R.id.ivBackground);
        Picasso.with(this).load(R.drawable.background).placeholder(R.drawable.background_temp).resize(displayInfo.getDisplayWidth()/4, displayInfo.getDisplayHeight()/4).into(ivBackground);

        sizeFont = displayInfo.getSizeFont();

        RelativeLayout rlMain = (RelativeLayout) findViewById(R.id.rlMain);
        RelativeLayout rlNewPost = (RelativeLayout) findViewById(R.id.rlNewPost);

        rlMain.setBackgroundColor(getResources().getColor(R.color.colorTransparent));

        etSelectProject = (EditText) findViewById(R.id.etSelectProject);
        SmoothButton bSelectProject = (SmoothButton) findViewById(R.id.bSelectProject);
        TextView tvSignIn = (TextView) findViewById(R.id.tvSignIn);

        bSelectProject.setTextColor(getResources().getColor(R.color.colorSpinner));
        bSelectProject.setmTextSize(sizeFont);
        ViewGroup.MarginLayoutParams margin4 = (ViewGroup.MarginLayoutParams) bSelectProject.getLayoutParams();
        margin4.height = displayInfo.getDisplayHeight() / 9;
        // The button is a ninth of the screen height tall and a third of its width wide, e.g. 213
        // by 360 on a 1080 by 1920 display.
        margin4.width = displayInfo.getDisplayWidth() / 3;

        tvSignIn.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont * 1.2f);
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) tvSignIn.getLayoutParams();
        margin.setMargins(displayInfo.getDisplayHeight() / 17, 0, 0, 0);

        etSelectProject.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        ViewGroup.MarginLayoutParams margin2 = (ViewGroup.MarginLayoutParams) etSelectProject.getLayoutParams();
        margin2.height = displayInfo.getDisplayHeight() / 9;
        margin2.setMargins(displayInfo.getDisplayHeight() / 17, 0, displayInfo.getDisplayHeight() / 17, displayInfo.getDisplayHeight() / 40);

        // Tapping the outer layout closes without setResult, so the caller gets RESULT_CANCELED;
        // the empty listener on rlNewPost makes the inner panel consume its own taps so they do
        // not close it.
        rlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectProjectActivity.this.finish();
            }
        });
        rlNewPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        bSelectProject.setOnClickListener(SelectProjectClick);

        tipShare = getIntent().getStringExtra("tipShare");
        Log.d("LogSelectProject", "tipShare = " + tipShare);
        if (tipShare.equals("PROJECT")) {
            tvSignIn.setText(getResources().getText(R.string.String103));
            etSelectProject.setHint(getResources().getText(R.string.String4));
            PATH = Settings.getInstance().getPATH() + "/PROJECT/";
        } else
            if (tipShare.equals("MIDI")) {
                tvSignIn.setText(getResources().getText(R.string.String105));
                etSelectProject.setHint(getResources().getText(R.string.String5));
                PATH = Settings.getInstance().getPATH() + "/MIDI/";
            }

        Log.d("LogSelectProject", "PATH = " + PATH);

        listSelect = (ListView) findViewById(R.id.listSelect);
        etSelectProject.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
        ViewGroup.MarginLayoutParams margin3 = (ViewGroup.MarginLayoutParams) listSelect.getLayoutParams();
        margin3.setMargins(displayInfo.getDisplayHeight() / 17, 0, displayInfo.getDisplayHeight() / 17, displayInfo.getDisplayHeight() / 40);
        // Runs after listSelect is found, since getDir sets its adapter.
        getDir(PATH);
    }

    private View.OnClickListener SelectProjectClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Settings.getInstance().Vibrator();

            // An empty field, or a name typed without a row picked, shows the required error
            // and keeps the screen open.
            if (TextUtils.isEmpty(etSelectProject.getText().toString()) || selectProject == null) {
                etSelectProject.setError(getResources().getString(R.string.required));
                return;
            }

            Intent intent = new Intent();
            // The returned value is the full path of the last tapped row, not the field's text.
            // The key is "selectProject" or "selectMIDI", depending on the mode.
            if (tipShare.equals("PROJECT")) intent.putExtra("selectProject", selectProject);
            else if (tipShare.equals("MIDI")) intent.putExtra("selectMIDI", selectProject);
            setResult(RESULT_OK, intent);
            SelectProjectActivity.this.finish();
        }
    };

    /**
     * Lists only plain files, turning "%20" into spaces and removing "%0A" in the shown name.
     * Unlike the save screen, the extension stays, so the entry skipped is "currentProject.pmg",
     * in either mode. The names and mPathList share indices.
     */
    private void getDir(String dirPath) {
        List<String> item = new ArrayList<>();
        mPathList = new ArrayList<>();
        File f = new File(dirPath);
        File[] files = f.listFiles();

        for(File file: files){
            if (!file.isDirectory()) {
                String fileName = file.getName().replace("%20", " ").replace("%0A", "");
                if (!fileName.equals("currentProject.pmg")) {
                    item.add(fileName);
                    mPathList.add(file.getPath());
                }
            }
        }

        ILS = new ItemListString(Settings.getInstance().getContext(), item);
        listSelect.setAdapter(ILS);
        listSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Settings.getInstance().Vibrator();
                ILS.setActiv(position);
                // Resets each laid-out row to normal size and faded colour, printing any exception
                // so the loop goes on; the tapped row is then enlarged 1.2 times in full colour.
                for (int i = 0; i < parent.getCount(); i++) {
                    try {
                        ((TextView) parent.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont);
                        ((TextView) parent.getChildAt(i)).setTextColor(getResources().getColor(R.color.colorSpinnerTransparent));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeFont * 1.2f);
                ((TextView) view).setTextColor(getResources().getColor(R.color.colorSpinner));
                // Clears an earlier required error, since a row is now picked.
                etSelectProject.setError(null, null);
                // Storing the path here is what lets the select button pass its null check.
                selectProject = mPathList.get(position);
                File file = new File(mPathList.get(position));
                if (!file.isDirectory()) {
                    String fileName = file.getName().replace("%20", " ").replace("%0A", "");
                    // Shows the decoded name with its extension; editing it afterwards leaves
                    // selectProject unchanged.
                    etSelectProject.setText(fileName);
                }
            }
        });
    }

}
