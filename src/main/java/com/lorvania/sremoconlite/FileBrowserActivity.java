/*
 * Lets the user browse folders from a starting path given in the launching Intent and pick a file,
 * returning its path, or its folder's path, as the activity result. openPath is the hub: a
 * listable directory becomes currentDir and is shown through populateList, which filters files by
 * the EndingType extra and fills items; a file instead opens a confirm dialog that sets the result
 * and finishes. onItemClick maps a tapped row back to a File and calls openPath, while a long
 * press opens a menu to create, rename or delete entries in currentDir, and each successful change
 * calls openPath again to refresh the list. currentDir, items, selectedPosition and endingType are
 * the state these paths share.
 */
package com.lorvania.sremoconlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registers itself as both the click and the long-click listener of the list in onCreate, so taps
 * drive navigation and selection and long presses drive the file menu.
 */
public class FileBrowserActivity extends Activity
        implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener
{
    // PathType specifies how Files are represented in the adapter.
    private enum PathType
    {
        ABSOLUTE,  // i.e. "/mnt/sdcard/mp3/something.mp3"
        RELATIVE  // i.e. "something.mp3" (within a folder list of /mnt/sdcard/mp3)
    }

    /**
     * Fixed at RELATIVE, so labels hold bare names, and onItemClick and the rename and delete
     * actions rebuild full paths by joining currentDir, a slash and the label.
     */
    private final PathType pathType            = PathType.RELATIVE;

    /**
     * Raw list of LabeledIcon rows; positions from clicks and long presses index straight into it,
     * so it must stay the same list, in the same order, that populateList hands to the adapter.
     */
    private List        items              = new ArrayList();

    final private String rootPath            = "/mnt/sdcard";

    /**
     * Folder whose listing is on screen; set from the Intent in onCreate and afterwards only by
     * openPath once a listing succeeds, so the menu actions act on the folder last listed.
     */
    private File currentDir = null;
    private File defaultDir = new File(rootPath);

    ListView listView;
    Context context;
    /**
     * Row of the last long press, kept in a field because the dialog listeners built in
     * showItemMenu read it later, after the menu call has returned.
     */
    int selectedPosition;
    /**
     * Selector from the EndingType extra: it chooses the suffix filter populateList applies (0, 6
     * and 7 list every file) and, when 6, makes the OK button return the chosen file's folder
     * instead of the file.
     */
    private int endingType = 0;

    /**
     * Routes a File: a listable directory becomes currentDir and is listed; anything else,
     * including a path that does not exist, is offered for selection in a confirm dialog. If
     * listFiles returns null, for example for an unreadable folder, neither currentDir nor the
     * list changes, though the title has already moved to f.
     */
    private void openPath(final File f)
    {
        if (pathType == PathType.RELATIVE)
        {
            // The title carries the full path because RELATIVE labels show only bare names.
            this.setTitle(f.getAbsolutePath());
        }

        if (f.isDirectory())
        {
            // listFiles returns null when f cannot be listed, and an empty array for an empty
            // folder; only the null case is skipped, so an empty folder still shows its navigation
            // rows.
            final File[] dirs = f.listFiles();

            if (dirs != null)
            {
                currentDir = f;

                populateList(dirs);
            }
        }
        else
        {
            // Both buttons end the activity: OK returns RESULT_OK with the path under "filepath",
            // Cancel returns RESULT_CANCELED with an empty "filepath".
            AlertDialog dlg = new AlertDialog.Builder(this).create();
            dlg.setTitle(AppUtil.getStringRes(R.string.menu_each_remocon_load));
            String one = AppUtil.getStringRes(R.string.file_name);
            String two = f.getName();
            String message = one + "\n" + two;
            dlg.setMessage(message);
            dlg.setButton(AppUtil.getStringRes(R.string.btn_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent();;
                    // In folder-list mode the caller gets the directory holding the tapped file:
                    // picking /mnt/sdcard/mp3/a.mp3 returns /mnt/sdcard/mp3.
                    if(endingType == 6)
                    	i.putExtra("filepath", f.getParent());
                    else
                    	i.putExtra("filepath", f.getAbsolutePath());
                    // The result is set before finish so the launching activity receives it when
                    // this one closes.
                    setResult(RESULT_OK, i);
                    finish();
                }
            });
            dlg.setButton2(AppUtil.getStringRes(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent();;
                    i.putExtra("filepath", "");
                    setResult(RESULT_CANCELED, i);
                    finish();
                }
            });
            dlg.show();
        }
    }

    /**
     * True when source ends with at least one suffix; String.endsWith is case-sensitive, so
     * "A.PNG" does not match ".png", and an empty array matches nothing.
     */
    private boolean endsWithAny(String source, String[] endings) {
        for (String e : endings) {
            if (source.endsWith(e)) return true;
        }
        return false;
    }

    /**
     * Rebuilds items from a directory listing: a current-folder row, an up row unless currentDir
     * is a filesystem root, every subfolder, and the files the endingType filter admits, then
     * sorts and installs a new adapter. Relies on currentDir already being the folder listed,
     * which openPath sets just before calling. A null array returns right after clearing items,
     * without building a new adapter.
     */
    private void populateList(File[] files)
    {
        items.clear();

        if (files == null)
        {
            return;
        }

        // Navigation rows are plain labels; onItemClick recognizes them by comparing text with
        // these same string resources, so their wording must match there.
        items.add(new LabeledIcon(
                getString(R.string.current_dir),
                this.getResources().getDrawable(R.drawable.folder)));

        // getParent is null only for a filesystem root, so the up row, and with it goToParent, is
        // offered only where a parent exists.
        if (currentDir.getParent() != null)
        {
            items.add(new LabeledIcon(
                    getString(R.string.up_one_level),
                    this.getResources().getDrawable(R.drawable.uponelevel)));
        }
        Drawable fileDrawable;
        // listFiles gives no defined order, so rows are added as they come and ordered by the sort
        // below.
        for (File file : files)
        {
            if (!file.isDirectory())
            {
                String name = file.getName();
                // Each case either lists every file (0, 6, 7) or only names ending in a suffix
                // from its resource array; an endingType outside 0 to 12 lists folders but no
                // files.
                switch (endingType) {
                    case 0://[FileList]
                        fileDrawable = this.getResources().getDrawable(R.drawable.image);
                        switch(pathType)
                        {
                            case ABSOLUTE:
                                items.add(new LabeledIcon(file.getPath(), fileDrawable));
                                break;
                            case RELATIVE:
                                // Prefix length is the full path minus the name, leaving just the
                                // name: "/mnt/sdcard/mp3/a.mp3" has 21 characters, "a.mp3" has 5,
                                // so substring(16) yields "a.mp3".
                                final int len_path_prefix = file.getAbsolutePath().length() - file.getName().length();
                                items.add(new LabeledIcon(
                                        file.getAbsolutePath().substring(len_path_prefix), fileDrawable));
                        }
                        break;//[FileList]
                    case 1://[FileBox List]
                        // The suffix array is read from resources again for each file; a file
                        // whose ending is not in the array is hidden, while folders stay navigable
                        // through the else branch.
                        if(endsWithAny(name,
                                this.getResources().getStringArray(R.array.fileEndingImage)))
                        {
                            fileDrawable = this.getResources().getDrawable(R.drawable.image);
                            switch(pathType)
                            {
                                case ABSOLUTE:
                                    items.add(new LabeledIcon(file.getPath(), fileDrawable));
                                    break;
                                case RELATIVE:
                                    final int len_path_prefix = file.getAbsolutePath().length() - file.getName().length();
                                    items.add(new LabeledIcon(
                                            file.getAbsolutePath().substring(len_path_prefix),
                                            fileDrawable));
                                    break;
                            }
                        }
                        break;//[FileBox List]
                    case 2://[RemoconGroup List]
                        if(endsWithAny(name,
                                this.getResources().getStringArray(R.array.fileEndingRemoconGroup)))
                        {
                            fileDrawable = this.getResources().getDrawable(R.drawable.image);
                            switch(pathType)
                            {
                                case ABSOLUTE:
                                    items.add(new LabeledIcon(file.getPath(), fileDrawable));
                                    break;
                                case RELATIVE:
                                    final int len_path_prefix = file.getAbsolutePath().length() - file.getName().length();
                                    items.add(new LabeledIcon(
                                            file.getAbsolutePath().substring(len_path_prefix),
                                            fileDrawable));
                                    break;
                            }
                        }
                        break;//[RemoconGroup List]
                    case 3://[RemoconList]
                        if(endsWithAny(name,
                                this.getResources().getStringArray(R.array.fileEndingRemoconList)))
                        {
                            fileDrawable = this.getResources().getDrawable(R.drawable.image);
                            switch(pathType)
                            {
                                case ABSOLUTE:
                                    items.add(new LabeledIcon(file.getPath(), fileDrawable));
                                    break;
                                case RELATIVE:
                                    final int len_path_prefix = file.getAbsolutePath().length() - file.getName().length();
                                    items.add(new LabeledIcon(
                                            file.getAbsolutePath().substring(len_path_prefix),
                                            fileDrawable));
                                    break;
                            }
                        }
                        break;//[RemoconList]
                    case 4://[RemoconIcon List]
                        if(endsWithAny(name,
                                this.getResources().getStringArray(R.array.fileEndingIcon)))
                        {
                            fileDrawable = this.getResources().getDrawable(R.drawable.image);
                            switch(pathType)
                            {
                                case ABSOLUTE:
                                    items.add(new LabeledIcon(file.getPath(), fileDrawable));
                                    break;
                                case RELATIVE:
                                    final int len_path_prefix = file.getAbsolutePath().length() - file.getName().length();
                                    items.add(new LabeledIcon(
                                            file.getAbsolutePath().substring(len_path_prefix),
                                            fileDrawable));
                                    break;
                            }
                        }
                        break;//[RemoconIcon List]
                    case 5://[RemoconElement List]
                        if(endsWithAny(name,
                                this.getResources().getStringArray(R.array.fileEndingRemoconElement)))
                        {
                            fileDrawable = this.getResources().getDrawable(R.drawable.image);
                            switch(pathType)
                            {
                                case ABSOLUTE:
                                    items.add(new LabeledIcon(file.getPath(), fileDrawable));
                                    break;
                                case RELATIVE:
                                    final int len_path_prefix = file.getAbsolutePath().length() - file.getName().length();
                                    items.add(new LabeledIcon(
                                            file.getAbsolutePath().substring(len_path_prefix),
                                            fileDrawable));
                                    break;
                            }
                        }
                        break;//[RemoconElement List]
                    // Folder mode lists every file so the user can tap any one inside the wanted
                    // folder; the OK handler in openPath then returns that file's parent.
                    case 6://[Folder List]
                        fileDrawable = this.getResources().getDrawable(R.drawable.image);
                        switch(pathType)
                        {
                            case ABSOLUTE:
                                items.add(new LabeledIcon(file.getPath(), fileDrawable));
                                break;
                            case RELATIVE:
                                final int len_path_prefix = file.getAbsolutePath().length() - file.getName().length();
                                items.add(new LabeledIcon(
                                        file.getAbsolutePath().substring(len_path_prefix), fileDrawable));
                        }
                        break;//[Folder List]
                    case 7://[SrcApp List]
                        fileDrawable = this.getResources().getDrawable(R.drawable.image);
                        switch(pathType)
                        {
                            case ABSOLUTE:
                                items.add(new LabeledIcon(file.getPath(), fileDrawable));
                                break;
                            case RELATIVE:
                                final int len_path_prefix = file.getAbsolutePath().length() - file.getName().length();
                                items.add(new LabeledIcon(
                                        file.getAbsolutePath().substring(len_path_prefix), fileDrawable));
                        }
                        break;//[SrcApp List]
                    case 8://[UploadElement List]
                        if(endsWithAny(name,
                                this.getResources().getStringArray(R.array.fileEndingUploadElement)))
                        {
                            fileDrawable = this.getResources().getDrawable(R.drawable.image);
                            switch(pathType)
                            {
                                case ABSOLUTE:
                                    items.add(new LabeledIcon(file.getPath(), fileDrawable));
                                    break;
                                case RELATIVE:
                                    final int len_path_prefix = file.getAbsolutePath().length() - file.getName().length();
                                    items.add(new LabeledIcon(
                                            file.getAbsolutePath().substring(len_path_prefix),
                                            fileDrawable));
                                    break;
                            }
                        }
                        break;//[UploadElement List]
                    case 9://[VoiceBtn List]
                        if(endsWithAny(name,
                                this.getResources().getStringArray(R.array.fileEndingVoiceBtn)))
                        {
                            fileDrawable = this.getResources().getDrawable(R.drawable.image);
                            switch(pathType)
                            {
                                case ABSOLUTE:
                                    items.add(new LabeledIcon(file.getPath(), fileDrawable));
                                    break;
                                case RELATIVE:
                                    final int len_path_prefix = file.getAbsolutePath().length() - file.getName().length();
                                    items.add(new LabeledIcon(
                                            file.getAbsolutePath().substring(len_path_prefix),
                                            fileDrawable));
                                    break;
                            }
                        }
                        break;//[VoiceBtn List]
                    case 10://[DelayedBtn List]
                        if(endsWithAny(name,
                                this.getResources().getStringArray(R.array.fileEndingDelayedBtn)))
                        {
                            fileDrawable = this.getResources().getDrawable(R.drawable.image);
                            switch(pathType)
                            {
                                case ABSOLUTE:
                                    items.add(new LabeledIcon(file.getPath(), fileDrawable));
                                    break;
                                case RELATIVE:
                                    final int len_path_prefix = file.getAbsolutePath().length() - file.getName().length();
                                    items.add(new LabeledIcon(
                                            file.getAbsolutePath().substring(len_path_prefix),
                                            fileDrawable));
                                    break;
                            }
                        }
                        break;//[DelayedBtn List]
                    case 11://[PeriodBtn List]
                        if(endsWithAny(name,
                                this.getResources().getStringArray(R.array.fileEndingPeriodBtn)))
                        {
                            fileDrawable = this.getResources().getDrawable(R.drawable.image);
                            switch(pathType)
                            {
                                case ABSOLUTE:
                                    items.add(new LabeledIcon(file.getPath(), fileDrawable));
                                    break;
                                case RELATIVE:
                                    final int len_path_prefix = file.getAbsolutePath().length() - file.getName().length();
                                    items.add(new LabeledIcon(
                                            file.getAbsolutePath().substring(len_path_prefix),
                                            fileDrawable));
                                    break;
                            }
                        }
                        break;//[PeriodBtn List]
                    case 12://[TempBtn List]
                        if(endsWithAny(name,
                                this.getResources().getStringArray(R.array.fileEndingTempBtn)))
                        {
                            fileDrawable = this.getResources().getDrawable(R.drawable.image);
                            switch(pathType)
                            {
                                case ABSOLUTE:
                                    items.add(new LabeledIcon(file.getPath(), fileDrawable));
                                    break;
                                case RELATIVE:
                                    final int len_path_prefix = file.getAbsolutePath().length() - file.getName().length();
                                    items.add(new LabeledIcon(
                                            file.getAbsolutePath().substring(len_path_prefix),
                                            fileDrawable));
                                    break;
                            }
                        }
                        break;//[TempBtn List]
                }
            }
            else
            {
                // folders are listed for every ending type
                fileDrawable = this.getResources().getDrawable(R.drawable.folder);

                switch(pathType)
                {
                    case ABSOLUTE:
                        items.add(new LabeledIcon(file.getPath(), fileDrawable));
                        break;
                    case RELATIVE:
                        final int len_path_prefix = file.getAbsolutePath().length() - file.getName().length();
                        items.add(new LabeledIcon(
                                file.getAbsolutePath().substring(len_path_prefix),
                                fileDrawable));
                }
            }
        }
        // Sorting uses LabeledIcon's own ordering and happens before the adapter is built, so the
        // row order the click handlers index is the sorted order of items.
        Collections.sort(items);

        // A fresh adapter is made for every listing rather than refreshing the previous one.
        IconListAdapter myAdapter = new IconListAdapter(this);
        myAdapter.setItems(items);

        listView.setAdapter(myAdapter);
    }

    /**
     * Shows the parent of currentDir through openPath; if the parent cannot be listed, currentDir
     * and the list stay on the present folder.
     */
    private void goToParent()
    {
        File parentDir = currentDir.getParentFile();

        openPath(parentDir);
    }

    /**
     * Long-press menu offering create, rename and delete, all inside currentDir. Each choice opens
     * its own dialog built on the popup_layout text field, and each successful change re-opens
     * currentDir so the list shows the result.
     */
    void showItemMenu(final int _position)
    {
        final AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);

        String[] menuItens = new String[3];
        menuItens[0] = AppUtil.getStringRes(R.string.folder_create);
        menuItens[1] = AppUtil.getStringRes(R.string.file_rename);
        menuItens[2] = AppUtil.getStringRes(R.string.file_delete);

        selectedPosition = _position;

        // With -1 no item starts checked, and the listener fires on the first tap, so a choice
        // acts at once instead of waiting for a confirm button.
        alt_bld.setSingleChoiceItems(menuItens, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:	//create folder
                        final LinearLayout popupView = (LinearLayout)
                                View.inflate(context, R.layout.popup_layout, null);
                        new AlertDialog.Builder(context)
                                .setTitle(AppUtil.getStringRes(R.string.input_folder_name))
                                .setIcon(R.drawable.icon)
                                .setView(popupView)
                                .setPositiveButton(AppUtil.getStringRes(R.string.btn_ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                final EditText nameInput = (EditText) popupView.findViewById(
                                                        R.id.dirname);
                                                final String editInput = nameInput.getText().toString();
                                                // An empty name does nothing; an existing name only
                                                // refreshes the list; a failed mkdir shows a toast
                                                // and closes the browser without setting a result.
                                                if(editInput.length() > 0){
                                                    // context holds this activity (assigned in
                                                    // onCreate), so the cast succeeds and reaches the
                                                    // same currentDir as the enclosing instance.
                                                    String fullPath = ((FileBrowserActivity) context).currentDir.getAbsolutePath() + "/" + editInput;
                                                    File newFile = new File(fullPath);
                                                    if(!newFile.exists()){
                                                        // mkdir creates only the last path element, so a
                                                        // typed name containing a slash fails when the
                                                        // folder before it is missing.
                                                        if(!newFile.mkdir()) {
                                                            Toast.makeText(context, AppUtil.getStringRes(R.string.create_folder_fail), Toast.LENGTH_LONG).show();
                                                            finish();
                                                            return;
                                                        }
                                                    }

                                                    ((FileBrowserActivity) context).openPath(((FileBrowserActivity) context).currentDir);
                                                }
                                            }
                                        })
                                .setNegativeButton(AppUtil.getStringRes(R.string.btn_cancel),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                            }
                                        })
                                .show();
                        break;
                    case 1:	//rename folder
                        final LinearLayout popupView2 = (LinearLayout)
                                View.inflate(context, R.layout.popup_layout, null);
                        // In RELATIVE mode the label is a bare name, so joining it with currentDir
                        // gives the entry's path; for a navigation row the joined path does not
                        // exist and renameTo fails with the toast.
                        final String orgName = ((LabeledIcon)((FileBrowserActivity) context).items.get(selectedPosition)).getLabel();
                        final EditText nameInput = (EditText) popupView2.findViewById(R.id.dirname);
                        nameInput.setText(orgName);
                        new AlertDialog.Builder(context)
                                .setTitle(AppUtil.getStringRes(R.string.input_folder_rename_folder))
                                .setIcon(R.drawable.icon)
                                .setView(popupView2)
                                .setPositiveButton(FileBrowserActivity.this.getResources().getString(R.string.btn_ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            final String editInput = nameInput.getText().toString();
                                            if(editInput.length() > 0){
                                                String orgPath = ((FileBrowserActivity) context).currentDir.getAbsolutePath() + "/" + orgName;
                                                String fullPath = ((FileBrowserActivity) context).currentDir.getAbsolutePath() + "/" + editInput;
                                                File orgFile = new File(orgPath);
                                                File newFile = new File(fullPath);
                                                // renameTo reports failure only by returning false;
                                                // on failure the list is left as it was.
                                                if(!orgFile.renameTo(newFile))
                                                {
                                                    Toast.makeText(context, AppUtil.getStringRes(R.string.rename_folder_fail), Toast.LENGTH_LONG).show();
                                                    return;
                                                }
                                                ((FileBrowserActivity) context).openPath(((FileBrowserActivity) context).currentDir);
                                            }
                                        }
                                    })
                                .setNegativeButton(AppUtil.getStringRes(R.string.btn_cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                              int which) {
                                        }
                                    })
                                .show();
                        break;
                    case 2:
                        final LinearLayout popupView3 = (LinearLayout)
                                View.inflate(context, R.layout.popup_layout, null);
                        final EditText nameInput2 = (EditText) popupView3.findViewById(R.id.dirname);
                        // The field is pre-filled with the selected name, but OK deletes whatever
                        // name the field holds at that moment.
                        final String orgName2 = ((LabeledIcon)((FileBrowserActivity) context).items.get(selectedPosition)).getLabel();
                        nameInput2.setText(orgName2);
                        new AlertDialog.Builder(context)
                                .setTitle(AppUtil.getStringRes(R.string.is_delete_folder))
                                .setIcon(R.drawable.icon)
                                .setView(popupView3)
                                .setPositiveButton(FileBrowserActivity.this.getResources().getString(R.string.btn_ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                final String editInput = nameInput2.getText().toString();
                                                if(editInput.length() > 0) {
                                                    String fullPath = ((FileBrowserActivity) context).currentDir.getAbsolutePath() + "/" + editInput;
                                                    File newFile = new File(fullPath);
                                                    // A name that does not exist counts as success and
                                                    // only refreshes; File.delete removes only files and
                                                    // empty folders, so a non-empty folder shows the
                                                    // failure toast.
                                                    if(newFile.exists() && !newFile.delete())
                                                    {
                                                        Toast.makeText(context, AppUtil.getStringRes(R.string.delete_folder_fail), Toast.LENGTH_LONG).show();
                                                    }
                                                    else
                                                    {
                                                        ((FileBrowserActivity) context).openPath(((FileBrowserActivity) context).currentDir);
                                                    }
                                                }
                                            }
                                        })
                                .setNegativeButton(AppUtil.getStringRes(R.string.btn_cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                              int which) {
                                        }
                                    })
                                .show();
                        break;
                    default:
                        break;
                }
                // The choice dialog closes after its follow-up dialog has been shown; that dialog
                // stays open on its own.
                dialog.dismiss();
            }
        });
        AlertDialog alert = alt_bld.create();
        alert.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        Intent i = this.getIntent();

        String path = i.getStringExtra("path");
        // A missing "EndingType" defaults to 0, which lists every file.
        endingType = i.getIntExtra("EndingType", 0);
        // The Intent must carry a "path" string: new File(null) throws a NullPointerException.
        currentDir = new File(path);
        setContentView(R.layout.folderlist);

        listView = (ListView) this.findViewById(R.id.listview);
        // The divider height is scaled through AppUtil rather than given in raw pixels.
        listView.setDividerHeight(AppUtil.scaleX(2));

        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        openPath(currentDir);
    }

    /**
     * Navigation rows are matched first, by label text alone; any other row is turned back into a
     * File and handed to openPath, which descends into a folder or asks to confirm a file.
     */
    @Override
    public void onItemClick(AdapterView arg0, View arg1, int position, long id) {
        File file = null;

        if (((LabeledIcon)items.get(position))
                .getLabel().equals(getString(R.string.current_dir))) {
            // Tapping the current-folder row re-reads the directory, so changes made elsewhere
            // show up.
            openPath(currentDir);

            return;
        } else if(((LabeledIcon)items.get(position))
                .getLabel().equals(getString(R.string.up_one_level))) {
            goToParent();

            return;
        } else {
            switch(pathType) {
                case ABSOLUTE:
                    file = new File(((LabeledIcon)items.get(position)).getLabel());
                    break;
                case RELATIVE:
                    // Rebuilds the path from currentDir and the bare label: tapping "a.mp3" while
                    // in /mnt/sdcard/mp3 opens /mnt/sdcard/mp3/a.mp3.
                    file = new File(currentDir.getAbsolutePath() + "/" +
                            ((LabeledIcon)items.get(position)).getLabel());
                    break;
            }
        }
        if (file != null) {
            openPath(file);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView arg0, View arg1,
                                   int position, long id) {
        showItemMenu(position);
        // Returning true consumes the long press so the ordinary click handler does not also fire.
        return true;
    }

    View.OnTouchListener touchListener = new View.OnTouchListener() {

        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }};
}
