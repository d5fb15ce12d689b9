/*
 * Builds the screen-recording panel. Three tabs choose the recording quality, a button opens the
 * floating recorder, and a pull-to-refresh list shows the recorded videos that AiquToolboxBridge
 * returns. Every action goes through AiquToolboxBridge: quality change, opening the recorder,
 * playback, delete, rename and saving to the gallery. Quality, delete and rename change local
 * state only when the bridge call returns true. The videos list feeds VideoAdapter, and
 * reloadVideos replaces it wholesale during construction, on pull-to-refresh and after a
 * successful rename. Thumbnails are extracted on one background thread and handed back to the UI
 * thread, where a check on each holder's video drops results meant for rows that were rebound.
 */
package aiqu.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.SdkUtils;
import com.selroza.sdk.util.SimpleDialog;
import com.selroza.sdk.util.layout.SmartRefreshLayout;
import com.selroza.sdk.toolbox.AiquToolboxBridge;
import com.selroza.toolbox.AiquScreenRecordSaveListener;
import com.selroza.toolbox.AiquScreenRecordVideo;

import aiqu.listener.OnRefreshListener;
import aiqu.ui.HomePageWindow;
import aiqu.util.DensityUtil;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shown as an overlay on HomeView; the back button removes it again.
 */
public class ScreenRecordPanel implements View.OnClickListener {
    public RelativeLayout rootView;
    private LayoutInflater inflater;
    private Context context;
    private VideoAdapter videoAdapter;
    private ListView listView;
    private SmartRefreshLayout refreshLayout;
    private View emptyView;
    private TextView openButton;
    private TextView tabOne;
    private TextView tabTwo;
    private TextView tabThree;
    /**
     * Starting resolution. initView passes it to applyResolution, so it is also pushed to the
     * toolbox when the panel is built.
     */
    private int resolution = 1;
    /**
     * Snapshot of the toolbox's video list. reloadVideos replaces it as a whole, and the delete
     * dialog removes single entries by position.
     */
    private List<AiquScreenRecordVideo> videos = new ArrayList<>();
    /**
     * A single worker thread, so thumbnail extractions run one at a time in the order they were
     * requested.
     */
    private final ExecutorService workExecutor = Executors.newSingleThreadExecutor();

    /**
     * Both the field and the tab colours change only when the toolbox accepts the value. On refusal
     * a toast is shown and the previous state is kept. Tab mapping: 1 highlights tabTwo, 2
     * highlights tabThree, and any other value highlights tabOne, which sends 0.
     */
    private void applyResolution(int i) {
        // On success the styles are swapped as a set: the chosen tab gets the filled green
        // background with white text, and the other two get the outlined background with green
        // text.
        if (AiquToolboxBridge.setScreenRecordQuality(i)) {
            this.resolution = i;
            if (i == 1) {
                this.tabOne.setBackgroundResource(MResource.getIdByName(this.context, "drawable", "round_line_green"));
                this.tabOne.setTextColor(context.getResources().getColor(MResource.getIdByName(this.context, "color", "green3")));
                this.tabTwo.setBackgroundResource(MResource.getIdByName(this.context, "drawable", "round_all_green"));
                this.tabTwo.setTextColor(context.getResources().getColor(MResource.getIdByName(this.context, "color", "white")));
                this.tabThree.setBackgroundResource(MResource.getIdByName(this.context, "drawable", "round_line_green"));
                this.tabThree.setTextColor(context.getResources().getColor(MResource.getIdByName(this.context, "color", "green3")));
            } else if (i == 2) {
                this.tabOne.setBackgroundResource(MResource.getIdByName(this.context, "drawable", "round_line_green"));
                this.tabOne.setTextColor(context.getResources().getColor(MResource.getIdByName(this.context, "color", "green3")));
                this.tabTwo.setBackgroundResource(MResource.getIdByName(this.context, "drawable", "round_line_green"));
                this.tabTwo.setTextColor(context.getResources().getColor(MResource.getIdByName(this.context, "color", "green3")));
                this.tabThree.setBackgroundResource(MResource.getIdByName(this.context, "drawable", "round_all_green"));
                this.tabThree.setTextColor(context.getResources().getColor(MResource.getIdByName(this.context, "color", "white")));
            } else {
                this.tabOne.setBackgroundResource(MResource.getIdByName(this.context, "drawable", "round_all_green"));
                this.tabOne.setTextColor(context.getResources().getColor(MResource.getIdByName(this.context, "color", "white")));
                this.tabTwo.setBackgroundResource(MResource.getIdByName(this.context, "drawable", "round_line_green"));
                this.tabTwo.setTextColor(context.getResources().getColor(MResource.getIdByName(this.context, "color", "green3")));
                this.tabThree.setBackgroundResource(MResource.getIdByName(this.context, "drawable", "round_line_green"));
                this.tabThree.setTextColor(context.getResources().getColor(MResource.getIdByName(this.context, "color", "green3")));
            }
        } else {
            Toast.makeText(this.context, "设置清晰度失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void initView() {
        SdkUtils.showNoData(this.context, rootView, "aiqu_no_recharge", "");
        this.openButton = rootView.findViewById(MResource.getIdByName(context, "id", "tv_open"));
        this.tabOne = rootView.findViewById(MResource.getIdByName(context, "id", "tv_1"));
        this.tabTwo = rootView.findViewById(MResource.getIdByName(context, "id", "tv_2"));
        this.tabThree = rootView.findViewById(MResource.getIdByName(context, "id", "tv_3"));
        initList();
        // Runs after initList, and after the tab views are found, because it restyles all three
        // tabs. If the toolbox rejects the default here, no tab is highlighted.
        applyResolution(resolution);
        tabOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyResolution(0);
            }
        });
        tabTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyResolution(1);
            }
        });
        tabThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyResolution(2);
            }
        });
        this.openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast requires an Activity context. True dismisses the whole HomePageWindow;
                // false shows a toast saying recording is already open, and the window stays.
                if (AiquToolboxBridge.openScreenRecordFloating((Activity) context)) {
                    HomePageWindow.getInstance(context).dismiss();
                } else {
                    Toast.makeText(context, "已打开录屏，请勿重复打开", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initList() {
        this.listView = rootView.findViewById(MResource.getIdByName(context, "id", "list"));
        this.videoAdapter = new VideoAdapter();
        this.listView.setAdapter(videoAdapter);
        this.emptyView = rootView.findViewById(MResource.getIdByName(this.context, "id", "v_empty"));
        // Runs before refreshLayout is looked up; this works because reloadVideos only touches
        // videoAdapter, listView and emptyView, which are already set.
        reloadVideos();
        this.refreshLayout = (SmartRefreshLayout) this.rootView.findViewById(MResource.getIdByName(context, "id", "smart_refresh_layout"));
        this.refreshLayout.setEnableRefresh(true);
        // reloadVideos fetches the whole list in one call, so there is no paging and only
        // pull-to-refresh is enabled.
        this.refreshLayout.setEnableLoadMore(false);
        this.refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            public void onRefresh(SmartRefreshLayout refreshLayout) {
                // The reload finishes synchronously; the 1000 ms delay only keeps the spinner
                // visible for a second before finishRefresh is called.
                reloadVideos();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        ScreenRecordPanel.this.refreshLayout.finishRefresh();
                    }
                }, 1000);
            }
        });
    }

    /**
     * Always notifies the adapter first, then shows exactly one of listView or emptyView; an empty
     * list shows emptyView.
     */
    private void updateListVisibility() {
        this.videoAdapter.notifyDataSetChanged();
        if (videos.size() <= 0) {
            this.listView.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.VISIBLE);
            return;
        }
        this.listView.setVisibility(View.VISIBLE);
        this.emptyView.setVisibility(View.GONE);
    }

    
	public void onClick(View view) {
        // Only the back button is handled, and it removes the panel from HomeView without
        // reloading anything.
        if (view.getId() ==  MResource.getIdByName(context, "id", "back")) {
        	// 点击关闭按钮
            HomeView.instance.removeOverlay(rootView);
        }
	}

    /**
     * Unlike MessageAdapter, it recycles row views through a ViewHolder kept in the view's tag,
     * and it caches thumbnails by video id.
     */
    class VideoAdapter extends BaseAdapter {
        class ViewHolder {
            TextView titleView;
            TextView timeView;
            ImageView editView;
            ImageView downloadView;
            ImageView imageView;
            FrameLayout imageContainer;
            LinearLayout contentLayout;
            /**
             * Volatile because the worker thread reads it in loadThumbnail while getView rebinds
             * it on the UI thread. A finished extraction uses it to tell whether the row still
             * shows the same video.
             */
            volatile AiquScreenRecordVideo video;
        }

        /**
         * Keyed by video id. The values are weak, so a bitmap can be garbage collected, and it is
         * then extracted again the next time its row is bound.
         */
        private HashMap<String, WeakReference<Bitmap>> bitmapCache = new HashMap<>();

        VideoAdapter() {
        }

        private void loadThumbnail(ViewHolder viewHolder) {
            AiquScreenRecordVideo video = viewHolder.video;
            // Runs on workExecutor, so the frame decode happens before the hop to the UI thread
            // and does not block drawing; the cast requires an Activity context.
            Bitmap videoFrame = SdkUtils.getVideoFrame(video.getFilePath());
            ((Activity) context).runOnUiThread(() -> {
                // Reference comparison: if getView rebound this holder to another video in the
                // meantime, the frame is discarded and neither shown nor cached.
                if (viewHolder.video == video) {
                    showThumbnail(videoFrame, viewHolder);
                }
            });
        }

        private void showThumbnail(Bitmap bitmap, ViewHolder viewHolder) {
            // A null frame is neither cached nor shown, so the next bind of that row tries the
            // extraction again.
            if (bitmap != null) {
                bitmapCache.put(viewHolder.video.getId(), new WeakReference<>(bitmap));
                viewHolder.imageView.setImageBitmap(bitmap);
            }
        }

        /**
         * Reads the shared videos list, so every change to it must be followed by
         * notifyDataSetChanged, as updateListVisibility does.
         */
        public int getCount() {
            return videos.size();
        }

        public Object getItem(int i) {
            return videos.get(i);
        }

        public long getItemId(int i) {
            return (long) i;
        }

        public View getView(int i, View view, ViewGroup viewGroup) {
            // A ViewHolder is built and stored only when no recycled view is passed; otherwise the
            // holder already in the tag is reused.
            if (view == null) {
                LayoutInflater from = (LayoutInflater) context.getSystemService("layout_inflater");
                view = ViewGroup.inflate(context, MResource.getIdByName(context, "layout", "view_luping_item"), null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.titleView = view.findViewById(MResource.getIdByName(context, "id", "title"));
                viewHolder.timeView = view.findViewById(MResource.getIdByName(context, "id", "time"));
                viewHolder.editView = view.findViewById(MResource.getIdByName(context, "id", "edit"));
                viewHolder.downloadView = view.findViewById(MResource.getIdByName(context, "id", "download"));
                viewHolder.imageView = view.findViewById(MResource.getIdByName(context, "id", "image"));
                viewHolder.imageContainer = view.findViewById(MResource.getIdByName(context, "id", "fl_image"));
                viewHolder.contentLayout = view.findViewById(MResource.getIdByName(context, "id", "ll_view"));
                view.setTag(viewHolder);
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.titleView.setText(videos.get(i).getFileName());
            // Reads getLastModifiedTime as epoch milliseconds and formats it as year-month-day
            // hour:minute in the default time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            holder.timeView.setText(simpleDateFormat.format(new Date(videos.get(i).getLastModifiedTime())));
            // Listeners are reattached on every bind. Each captures this bind's position i and
            // reads videos.get(i) when the click happens.
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Opens playback for the video at the captured position; the cast requires an
                    // Activity context.
                    AiquToolboxBridge.watchScreenRecordVideo((Activity) context, videos.get(i));
                }
            });
            holder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Deletion needs confirmation in a dialog; returning true below consumes the
                    // long press.
                    SimpleDialog.create((Activity) context)
                            .setContentView(MResource.getIdByName(context, "layout", "window_common_tip"))
                            .setViewText(MResource.getIdByName(context, "id", "tv_title"), "温馨提示")
                            .setViewText(MResource.getIdByName(context, "id", "tv_content"), "确定删除当前选中视频？")
                            .setViewClickListener(MResource.getIdByName(context, "id", "tv_cancel"), new SimpleDialog.ViewClickListener() {
                                public void onViewClick(SimpleDialog simpleDialog, View view) {
                                    simpleDialog.cancel();
                                }
                            })
                            .setViewClickListener(MResource.getIdByName(context, "id", "tv_confirm"), new SimpleDialog.ViewClickListener() {
                                public void onViewClick(SimpleDialog simpleDialog, View view) {
                                    // The file is deleted first. The row leaves the list only if
                                    // the toolbox reports success; otherwise the list is left as is.
                                    if (AiquToolboxBridge.deleteScreenRecordVideo(videos.get(i))) {
                                        // Removes the entry by the position captured at bind time;
                                        // updateListVisibility then redraws and may switch to the
                                        // empty view.
                                        videos.remove(i);
                                        updateListVisibility();
                                    } else {
                                        Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                                    }
                                    simpleDialog.cancel();
                                }
                            });
                    return true;
                }
            });
            holder.editView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SimpleDialog create2 = SimpleDialog.create((Activity) context);
                    // The builder chain returns the dialog, and the et_nick field is taken from
                    // its window so it can be configured below.
                    EditText editText = (EditText) create2.setContentView(MResource.getIdByName(context, "layout", "window_add_trumpet_dialog"))
                            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                            .setViewText(MResource.getIdByName(context, "id", "tv_title"), "修改视频名称")
                            .setViewClickListener(MResource.getIdByName(context, "id", "tv_cancel"), new SimpleDialog.ViewClickListener() {
                                public void onViewClick(SimpleDialog simpleDialog, View view) {
                                    simpleDialog.cancel();
                                }
                            })
                            .setViewClickListener(MResource.getIdByName(context, "id", "tv_confirm"), new SimpleDialog.ViewClickListener() {
                                public void onViewClick(SimpleDialog simpleDialog, View view) {
                                    // Empty names are rejected before calling the toolbox. On success
                                    // the whole list is reloaded from the toolbox instead of being
                                    // patched locally. On failure the dialog stays open so the
                                    // user can retry.
                                    String obj = ((TextView) simpleDialog.window.findViewById(MResource.getIdByName(context, "id", "et_nick"))).getText().toString();
                                    if (obj.length() <= 0) {
                                        Toast.makeText(context, "视频名称不能为空", Toast.LENGTH_SHORT).show();
                                    } else if (AiquToolboxBridge.renameScreenRecordVideo(videos.get(i), obj)) {
                                        reloadVideos();
                                        simpleDialog.cancel();
                                    } else {
                                        Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }).window.findViewById(MResource.getIdByName(context, "id", "et_nick"));
                    // Caps input at 24 characters, matching the hint; the confirm handler
                    // separately rejects an empty name.
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(24)});
                    editText.setHint("支持中文英文,不得大于24个字符");
                }
            });
            holder.downloadView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Unlike the delete and rename dialogs, this one is created from the plain
                    // Context, without an Activity cast.
                    SimpleDialog.create(context)
                            .setContentView(MResource.getIdByName(context, "layout", "window_common_tip"))
                            .setViewText(MResource.getIdByName(context, "id", "tv_title"), "温馨提示")
                            .setViewText(MResource.getIdByName(context, "id", "tv_content"), "是否保存当前视频到相册？")
                            .setViewClickListener(MResource.getIdByName(context, "id", "tv_cancel"), new SimpleDialog.ViewClickListener() {
                                public void onViewClick(SimpleDialog simpleDialog, View view) {
                                    simpleDialog.cancel();
                                }
                            })
                            .setViewClickListener(MResource.getIdByName(context, "id", "tv_confirm"), new SimpleDialog.ViewClickListener() {
                                public void onViewClick(SimpleDialog simpleDialog, View view) {
                                    // The outcome comes through the listener as one of two
                                    // toasts, then the dialog closes.
                                    AiquToolboxBridge.saveScreenRecordVideoToGallery(videos.get(i), new AiquScreenRecordSaveListener() {
                                        public void onSaveError(String filePath, String str) {
                                            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
                                        }

                                        public void onSaveFinish(String filePath) {
                                            Toast.makeText(context, "保存成功，请前往相册查看", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    simpleDialog.cancel();
                                }
                            });
                }
            });
            holder.imageContainer.setOutlineProvider(new ViewOutlineProvider() {
                public void getOutline(View view, Outline outline) {
                    // Clips the thumbnail container to a rounded rectangle whose 10 dp corner
                    // radius DensityUtil converts to pixels; this is redone on every bind.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DensityUtil.dip2px(context, 10.0f));
                    outline.setAlpha(1.0f);
                }
            });
            holder.imageContainer.setClipToOutline(true);
            // Set before the cache lookup and before the background task is queued, since
            // loadThumbnail and its UI-thread check both read this field.
            holder.video = videos.get(i);
            WeakReference<Bitmap> weakReference = this.bitmapCache.get(holder.video.getId());
            Bitmap bitmap = weakReference != null ? weakReference.get() : null;
            // On a cache hit the bitmap is shown at once and no background work is queued.
            if (bitmap != null) {
                holder.imageView.setImageBitmap(bitmap);
            } else {
                // Extract the thumbnail off the UI thread.
                workExecutor.execute(() -> loadThumbnail(holder));
            }
            return view;
        }
    }

    public void reloadVideos() {
        // Runs on the caller's thread; the toolbox's current list replaces the old contents, and
        // the visibility update follows.
        List<AiquScreenRecordVideo> gmRecordScreenVideos = AiquToolboxBridge.getScreenRecordVideos();
        videos.clear();
        videos.addAll(gmRecordScreenVideos);
        updateListVisibility();
    }

    ScreenRecordPanel(Context activity) {
        this.context = activity;
        this.inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
        this.rootView = (RelativeLayout) this.inflater.inflate(MResource.getIdByName(context, "layout", "view_luping"), null);
        // Passing this routes the back button's click to onClick.
        SdkUtils.initBackTitle(this.context, this.rootView, "录屏工具", this);
        // initView applies the default quality and loads the video list, both during construction.
        initView();
    }

    public static ScreenRecordPanel create(Context activity) {
        return new ScreenRecordPanel(activity);
    }
}
