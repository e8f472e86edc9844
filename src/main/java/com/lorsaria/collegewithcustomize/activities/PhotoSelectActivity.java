/*
 * Lets the user pick between minImageCount and maxImageCount gallery images and hands their paths
 * to PhotoCollageActivity. Once storage read access is held, MediaScanTask queries the media store
 * in the background and builds one entry per folder in albumList, which albumGrid shows sorted by
 * name. Opening an album runs FolderScanTask, which fills the shared folderImages list shown in
 * folderGrid; back clears that list again. Picks go into selectedImages, which
 * SelectedPhotoAdapter holds directly, so its delete button, single picks and whole-folder toggles
 * all edit one list, and the count text is refreshed after each change.
 */
package com.lorsaria.collegewithcustomize.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorsaria.collegewithcustomize.R;
import com.lorsaria.collegewithcustomize.adapter.AlbumAdapter;
import com.lorsaria.collegewithcustomize.adapter.MediaAdapter;
import com.lorsaria.collegewithcustomize.models.FileExtensions;
import com.lorsaria.collegewithcustomize.models.MediaItem;
import com.lorsaria.collegewithcustomize.common.AdManager;
import com.lorsaria.collegewithcustomize.common.CustomTextView;
import com.lorsaria.collegewithcustomize.interfaces.AlbumSelectListener;
import com.lorsaria.collegewithcustomize.interfaces.ImageSelectListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PhotoSelectActivity extends AppCompatActivity
        implements View.OnClickListener, AlbumSelectListener, ImageSelectListener {
    /**
     * Request codes let onRequestPermissionsResult tell which request a result belongs to.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 1001;
    private static final int REQUEST_OTHER_PERMISSION = 1002;
    CustomTextView txtTitle;
    GridView albumGrid,folderGrid;
    CustomTextView txtTotalImage;
    ArrayList<MediaItem> albumList = new ArrayList<>();
    ArrayList<MediaItem> folderImages = new ArrayList<>();
    AlbumAdapter albumAdapter;
    MediaAdapter albumImageAdapter;
    FolderScanTask folderScanTask;
    LinearLayout lnrSelectedList;
    HorizontalScrollView hsListItemSelect;
    /**
     * Pixel height of the selected-photos strip, computed once in onCreate from the screen height.
     */
    int panelHeight;
    int quarterHeight;
    SelectedPhotoAdapter selectedAdapter;
    RecyclerView recyclerView;
    public static final String MAX_IMAGE_EXTRA_KEY = "KEY_LIMIT_MAX_IMAGE";
    public static final String MIN_IMAGE_EXTRA_KEY = "KEY_LIMIT_MIN_IMAGE";
    /**
     * Defaults used when the launching intent has no extras or lacks a key; onCreate overwrites
     * both from the extras.
     */
    int maxImageCount = 10;
    int minImageCount = 1;
    /**
     * Picks in the order they were made. The strip adapter stores this same list, not a copy, and
     * the Done button reads it.
     */
    ArrayList<MediaItem> selectedImages = new ArrayList<>();
    /**
     * Parent folders MediaScanTask has already seen, including skipped Video and Image folders, so
     * each folder gives at most one album entry.
     */
    ArrayList<String> scannedFolders = new ArrayList<>();
    ImageView btnBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.photoselect_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            maxImageCount = bundle.getInt(MAX_IMAGE_EXTRA_KEY, 10);
            minImageCount = bundle.getInt(MIN_IMAGE_EXTRA_KEY, 1);

            // Invalid ranges close the screen, for example max 3 with min 5, or min 0. finish()
            // only marks the activity to close, so the setup below still runs.
            if (minImageCount > maxImageCount)
                finish();

            if (minImageCount < 1)
                finish();
        }
        // Float percent step, then integer steps that truncate. For a height of 2000: 2000 / 100f
        // * 25 = 500, then 500 / 100 * 80 = 400. For 1920: 480, then 4 * 80 = 320.
        panelHeight = (int) (((float) getDisplayMetrics(PhotoSelectActivity.this).heightPixels
                / 100f) * 25f) / 100 * 80;
        // With panelHeight 400 this is 4 * 25 = 100. The division truncates first, so 399 gives 3
        // * 25 = 75.
        quarterHeight = panelHeight / 100 * 25;

        txtTitle = findViewById(R.id.txt_title);
        txtTitle.setText("Album");
        folderGrid = findViewById(R.id.gridViewListAlbum);
        txtTotalImage = findViewById(R.id.txtTotalImage);
        findViewById(R.id.btnDone).setOnClickListener(this);
        lnrSelectedList = findViewById(R.id.layoutListItemSelect);
        hsListItemSelect = findViewById(R.id.horizontalScrollView);
        hsListItemSelect.getLayoutParams().height = panelHeight;
        albumGrid = findViewById(R.id.gridViewAlbum);
        recyclerView = findViewById(R.id.recycler);

        // The adapter wraps the same albumList that MediaScanTask appends to. Entries added by the
        // scan become visible, sorted by name, once the adapter is attached in showAlbums.
        this.albumAdapter = new AlbumAdapter(this, R.layout.piclist_row_album, this.albumList);
        albumAdapter.setCallback(this);

        // The scan starts here only when read access is already held; otherwise
        // onRequestPermissionsResult starts it after a grant.
        if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            new MediaScanTask().execute();
        } else {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                    REQUEST_STORAGE_PERMISSION);
        }

        // Shows the count for the still empty selection.
        updateCountText();
        btnBack = findViewById(R.id.img_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission(String permission, int requestCode) {
        ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        ActivityCompat.requestPermissions(this,
                new String[] {
                        permission
                },
                requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // An empty result array, as when the request is interrupted, counts as a denial and
            // closes the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new MediaScanTask().execute();
            } else {
                finish();
            }
        } else if (requestCode == REQUEST_OTHER_PERMISSION) {
            if (grantResults.length > 0) {
                int grantResult = grantResults[0];
            }
        }
    }

    /**
     * Exact string match on the folder path, checked by a linear search of the list.
     */
    private boolean containsFolder(String folderPath, ArrayList<String> folders) {
        if (folders.isEmpty())
            return false;
        return folders.contains(folderPath);
    }

    /**
     * Runs scanMediaStore off the main thread and showAlbums on it afterwards. The empty result
     * string carries nothing; the real output is the entries appended to albumList.
     */
    private class MediaScanTask extends AsyncTask<Void, Void, String> {
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            onProgressStep(values);
        }

        protected void onProgressStep(Void... values) {
        }

        @Override
        protected String doInBackground(Void... params) {
            return scanMediaStore(params);
        }

        protected void onPostExecute(String result) {
            showAlbums(result);
        }

        protected String scanMediaStore(Void... params) {
            ContentResolver resolver = getContentResolver();
            final String[] columns = {
                    MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                    MediaStore.Files.FileColumns.DATE_ADDED, MediaStore.Files.FileColumns.MEDIA_TYPE,
                    MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.TITLE
            };

            // The selection keeps only rows whose media type is image or video. No sort order is
            // given, so the provider's row order decides which file is met first in each folder.
            Uri queryUri = MediaStore.Files.getContentUri("external");
            Cursor cursor = resolver.query(queryUri, columns,
                    MediaStore.Files.FileColumns.MEDIA_TYPE + '='
                            + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                            + " OR "
                            + MediaStore.Files.FileColumns.MEDIA_TYPE + '='
                            + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO,
                    null, null);

            if (cursor != null) {
                int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                while (cursor.moveToNext()) {
                    String filePath = cursor.getString(dataColumn);
                    File file = new File(filePath);
                    if (file.exists()) {
                        // The first existing row whose folder is new and which passes isImageFile
                        // claims that folder. Later rows from the same folder fail the
                        // containsFolder check.
                        if (!containsFolder(file.getParent(), scannedFolders) && isImageFile(file)) {
                            // The folder is recorded before the Video/Image name check, so those
                            // folders are skipped for this row and for every later row too.
                            scannedFolders.add(file.getParent());
                            if (file.getParentFile().getName().equalsIgnoreCase("Video")
                                    || file.getParentFile().getName().equalsIgnoreCase("Image")) {
                                continue;
                            }
                            // Each album gets the folder name, the first qualifying file's path
                            // and the folder path; onAlbumSelected later opens it through
                            // getFolderPath.
                            albumList.add(new MediaItem(file.getParentFile().getName(), filePath,
                                    file.getParent(), false));
                        }
                    }
                }
                cursor.close();
            }
            return "";
        }

        /**
         * Sorts by folder name ignoring case, so "camera" comes before "Downloads", then attaches
         * the adapter. A sort failure is logged and the unsorted list is still shown.
         */
        protected void showAlbums(String result) {
            try {
                Collections.sort(albumList, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem p1, MediaItem p2) {
                        return compareNames(p1, p2);
                    }

                    public int compareNames(MediaItem p1, MediaItem p2) {
                        return p1.getName().compareToIgnoreCase(p2.getName());
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            albumGrid.setAdapter(albumAdapter);
        }
    }

    /**
     * Lists the direct children of one folder in the background, then adds them to folderImages
     * and sorts them newest first on the main thread, where the grid reads that list.
     */
    private class FolderScanTask extends AsyncTask<Void, Void, String> {
        String folderPath;
        /**
         * Filled only on the background thread and merged into folderImages in onPostExecute, so
         * the list the grid reads changes only on the main thread.
         */
        ArrayList<MediaItem> scannedImages = new ArrayList<>();

        FolderScanTask(String folderPath) {
            this.folderPath = folderPath;
        }

        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            onProgressStep(values);
        }

        protected void onProgressStep(Void... values) {
        }

        @Override
        protected String doInBackground(Void... params) {
            return scanFolder(params);
        }

        protected void onPostExecute(String result) {
            sortAndRefresh(result);
        }

        /**
         * Only direct children are checked; subfolders are neither listed nor entered. Each match
         * calls publishProgress, which reaches the empty onProgressStep.
         */
        protected String scanFolder(Void... params) {
            File folder = new File(folderPath);
            if (folder.isDirectory()) {
                File[] files = folder.listFiles();
                for (File file : files) {
                    if (file.exists()) {
                        if (!file.isDirectory() && isImageFile(file)) {
                            scannedImages.add(new MediaItem(file.getName(), file.getAbsolutePath(),
                                    file.getAbsolutePath(), false));
                            publishProgress();
                        }
                    }
                }
            }
            return "";
        }

        protected void sortAndRefresh(String result) {
            folderImages.addAll(scannedImages);
            try {
                // Newest first by lastModified of getFolderPath, which here is each file's
                // absolute path as passed in scanFolder. Equal times keep their order, since
                // Collections.sort is stable.
                Collections.sort(folderImages, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem p1, MediaItem p2) {
                        return compareByModified(p1, p2);
                    }

                    public int compareByModified(MediaItem p1, MediaItem p2) {
                        File file1 = new File(p1.getFolderPath());
                        File file2 = new File(p2.getFolderPath());
                        if (file1.lastModified() > file2.lastModified()) {
                            return -1;
                        } else if (file1.lastModified() < file2.lastModified()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // Runs even if sorting failed, so the grid still shows the merged items.
            albumImageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets position to the size before the append, so positions run 0, 1, 2 in pick order. The
     * strip's adapter and layout manager are rebuilt on every add; the horizontal layout is
     * reversed, so item 0 is laid out from the end edge.
     */
    void addSelectedImage(MediaItem item) {
        item.setPosition(selectedImages.size());
        selectedImages.add(item);
        updateCountText();
        selectedAdapter = new SelectedPhotoAdapter(selectedImages,this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,true));
        recyclerView.setAdapter(selectedAdapter);


    }

    void updateCountText() {
        // Fills the text_images format string with the current number of picks.
        txtTotalImage.setText(String.format(getResources().getString(R.string.text_images), selectedImages.size()));
    }

    /**
     * Attaches a new MediaAdapter over the shared folderImages list before FolderScanTask fills
     * it, so the grid starts with what the list holds, empty after back, and refreshes when the
     * scan notifies.
     */
    void showFolder(String folderPath) {
        File file = new File(folderPath);
        txtTitle.setText(file.getName());
        albumImageAdapter = new MediaAdapter(this, R.layout.piclist_row_list_album, folderImages);
        albumImageAdapter.setCallback(this);
        folderGrid.setAdapter(albumImageAdapter);
        folderGrid.setVisibility(View.VISIBLE);
        folderScanTask = new FolderScanTask(folderPath);
        folderScanTask.execute();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDone) {
            final ArrayList<String> selectedPaths = getSelectedPaths(selectedImages);
            // Fewer picks than minImageCount show a toast. Otherwise AdManager shows an ad first,
            // and the collage opens only from onAdClosed.
            if (selectedPaths.size() >= minImageCount) {
                AdManager.getInstance().showAd(PhotoSelectActivity.this,new AdManager.AdCallback() {
                    @Override
                    public void onAdClosed() {
                        openCollage(selectedPaths);
                    }
                });
                }  else {
                Toast.makeText(PhotoSelectActivity.this, "Please Select Minimun " + minImageCount + " Photo", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Passes the paths under the "imageList" extra; finishing removes the picker from the back
     * stack.
     */
    private void openCollage(ArrayList<String> selectedPaths) {
        Intent intent = new Intent(this, PhotoCollageActivity.class);
        intent.putExtra("imageList", selectedPaths);
        startActivity(intent);
        finish();
    }

    /**
     * Keeps selection order; an empty selection gives an empty list.
     */
    ArrayList<String> getSelectedPaths(ArrayList<MediaItem> images) {
        ArrayList<String> selectedPaths = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            selectedPaths.add(images.get(i).getPath());
        }
        return selectedPaths;
    }

    /**
     * Anything that is not a regular file, including a directory or a missing path, returns true.
     * For a file, names starting with a dot and zero-length files fail, and the rest must end with
     * an entry of FileExtensions.extensions; endsWith is case-sensitive.
     */
    private boolean isImageFile(File f){
        if (f == null)
            return false;
        else if(!f.isFile())
            return true;

        String name = f.getName();
        if(name.startsWith("."))
            return false;

        if(f.length() == 0)
            return false;

        boolean hasExtension = false;
        for (int i = 0; i < FileExtensions.extensions.size(); i++) {
            if (name.endsWith(FileExtensions.extensions.get(i))) {
                hasExtension = true;
                break;
            }
        }
        return hasExtension;
    }

    /**
     * Back steps out of an open folder first, cancelling its scan and clearing its items so the
     * next folder starts empty. Only a second back leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (folderGrid.getVisibility() == View.VISIBLE) {
            // cancel(false) lets a running listing finish, but a cancelled AsyncTask skips
            // onPostExecute, so its results are not merged into the cleared list.
            folderScanTask.cancel(false);
            folderImages.clear();
            albumImageAdapter.notifyDataSetChanged();
            folderGrid.setVisibility(View.GONE);
            txtTitle.setText("Album");
        } else {
            super.onBackPressed();
        }
    }

    static public DisplayMetrics getDisplayMetrics(Activity activity) {
        Display display = activity.getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        return displayMetrics;
    }

    @Override
    public void onAlbumSelected(int position) {
        // Position indexes albumList after showAlbums sorted it, matching the order the adapter
        // shows.
        showFolder(albumList.get(position).getFolderPath());
    }

    @Override
    public void onImageSelected(MediaItem image) {
        // Duplicates are found by file name alone, ignoring case, so same-named files from two
        // folders count as one pick. Picks past maxImageCount are dropped without a message.
        for (int i = 0; i < selectedImages.size(); i++) {
            if (selectedImages.get(i).getName().equalsIgnoreCase(image.getName())) {
                return;
            }
        }
        if (selectedImages.size() < maxImageCount) {
            addSelectedImage(image);
        }
    }

    @Override
    public void setFolderSelected(int position, boolean isSelected) {
        // Selecting adds every image file directly in the folder, in listFiles order, with no
        // duplicate check. With max 10, 8 picked and a folder of 5 images, 2 are added and 3 limit
        // toasts are queued.
        String folderPath = albumList.get(position).getFolderPath();
        if (isSelected) {
            File folder = new File(folderPath);
            if (folder.isDirectory()) {
                File[] files = folder.listFiles();
                for (File file : files) {
                    if (file.exists()) {
                        if (!file.isDirectory() && isImageFile(file)) {
                            if (selectedImages.size() < maxImageCount) {
                                addSelectedImage(new MediaItem(file.getName(),
                                        file.getAbsolutePath(), file.getAbsolutePath(), false));
                            } else {
                                Toast.makeText(PhotoSelectActivity.this,
                                        "Limit " + maxImageCount + " item", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }
                }
            }
        } else {
            // Deselecting removes every pick whose name matches a file in the folder, ignoring
            // case, which also drops same-named picks from other folders.
            File folder = new File(folderPath);
            if (folder.isDirectory()) {
                File[] files = folder.listFiles();
                for (File file : files) {
                    if (file.exists()) {
                        if (!file.isDirectory() && isImageFile(file)) {
                            for (int j = 0; j < selectedImages.size(); j++) {
                                if (selectedImages.get(j).getName().equalsIgnoreCase(file.getName())) {
                                    // j-- makes the loop recheck the index the next item shifted
                                    // into after the removal.
                                    selectedImages.remove(j--);
                                }
                            }
                            updateCountText();
                            selectedAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the picks as thumbnails with a delete button. items is the activity's selectedImages
     * itself, so a delete here changes what Done sends.
     */
    public class SelectedPhotoAdapter extends RecyclerView.Adapter<SelectedPhotoAdapter.SelectedPhotoViewHolder> {

        private List<MediaItem> items;
        Context context;



        public SelectedPhotoAdapter(List<MediaItem> items, Context context) {
            this.items = items;
            this.context = context;
        }


        @NonNull
        @Override
        public SelectedPhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.piclist_item_selected,
                    parent, false);

            return new SelectedPhotoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SelectedPhotoViewHolder holder, int position) {

            MediaItem item = items.get(position);
            // Any path containing "mp4" anywhere, not just as the extension, shows the pause
            // badge.
            if(item.getPath().contains("mp4")){
                holder.pauseIcon.setVisibility(View.VISIBLE);
            }else{
                holder.pauseIcon.setVisibility(View.GONE);
            }
            // Glide shows empty_photo until the image at the path has loaded.
            Glide.with(context)
                    .load(item.getPath())
                    .placeholder(R.drawable.empty_photo)
                    .into(holder.photoView);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Removes the index this row was bound with; notifyDataSetChanged rebinds
                    // every row, so the remaining rows get fresh positions. The count uses the
                    // same format as updateCountText.
                    items.remove(position);
                    notifyDataSetChanged();
                    txtTotalImage.setText(String.format(getResources().getString(R.string.text_images), items.size()));
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class SelectedPhotoViewHolder extends RecyclerView.ViewHolder{

            public ImageView photoView;
            public ImageView deleteButton,pauseIcon;

            public SelectedPhotoViewHolder(@NonNull View itemView) {
                super(itemView);

                photoView = itemView.findViewById(R.id.imageItem);
                deleteButton = itemView.findViewById(R.id.btnDelete);
                pauseIcon = itemView.findViewById(R.id.ivPause);
            }


        }
    }


}
