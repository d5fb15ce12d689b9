package aiqu.account;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.selroza.toolbox.AiquAutoClickPlan;

import java.util.ArrayList;
import java.util.List;

import aiqu.listener.OnRefreshListener;
import aiqu.ui.HomePageWindow;

public class ClickerPanel implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    public RelativeLayout rootView;

    private ListView planList;
    private PlanAdapter planAdapter;
    private SmartRefreshLayout refreshLayout;

    private TextView createButtonOne;
    private TextView createButtonTwo;

    private LinearLayout helpLayout;
    private LinearLayout emptyLayout;

    private List<AiquAutoClickPlan> plans = new ArrayList<>();

    /**
     * Instances are made through create.
     */
    ClickerPanel(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.rootView = (RelativeLayout) inflater.inflate(MResource.getIdByName(this.context, "layout", "view_liandianqi"), null);

        SdkUtils.initBackTitle(this.context, this.rootView, "连点器", this);
        initViews();
    }

    public static ClickerPanel create(Context context) {
        return new ClickerPanel(context);
    }

    private void initViews() {
        createButtonOne = rootView.findViewById(MResource.getIdByName(this.context, "id", "tv_open1"));
        createButtonTwo = rootView.findViewById(MResource.getIdByName(this.context, "id", "tv_open2"));
        helpLayout = rootView.findViewById(MResource.getIdByName(this.context, "id", "ll_question"));
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeView.instance.addOverlay(WebPageView.create(context, "使用教程", "http://sdk-help.example/appview/kefu/information.html?id=18077&white=1").setBackListener(new WebPageView.BackListener() {
                    @Override
                    public void onBack(View rootView) {
                        HomeView.instance.removeOverlay(rootView);
                    }
                }).rootView);
            }
        });
        createButtonOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context passed to the constructor must be an Activity, or this cast throws;
                // the home window closes only when creation succeeds.
                if (AiquToolboxBridge.createAutoClickPlan((Activity) context, 0)) {
                    HomePageWindow.getInstance(context).dismiss();
                } else {
                    Toast.makeText(context, "创建失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        createButtonTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AiquToolboxBridge.createAutoClickPlan((Activity) context, 1)) {
                    HomePageWindow.getInstance(context).dismiss();
                } else {
                    Toast.makeText(context, "创建失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

        initList();
    }

    private void initList() {
        planList = rootView.findViewById(MResource.getIdByName(this.context, "id", "list"));
        planAdapter = new PlanAdapter();
        planList.setAdapter(planAdapter);
        emptyLayout = rootView.findViewById(MResource.getIdByName(this.context, "id", "ll_empty"));

        // The first load runs before the refresh layout is looked up, since loadPlans touches only
        // the list and the empty area.
        loadPlans();

        refreshLayout = rootView.findViewById(MResource.getIdByName(this.context, "id", "smart_refresh_layout"));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(SmartRefreshLayout layout) {
                loadPlans();
                // The refresh indicator is stopped after a fixed 1000 ms even though loadPlans has
                // already finished synchronously above.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                    }
                }, 1000);
            }
        });
    }

    private void refreshList() {
        planAdapter.notifyDataSetChanged();
        if (plans.size() <= 0) {
            planList.setVisibility(View.GONE);
            // No plans yet: show the description page in place of the list
            emptyLayout.removeAllViews();
            // The empty area is emptied and rebuilt on every refresh, so it holds at most one page
            // view at a time.
            emptyLayout.addView(WebPageView.create(this.context, "", "http://h5-pages.example/#/sdkConnectorDesc")
                    .setImmersion(WebPageView.ImmersionMode.IMMERSION_NO_BACK).rootView);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            planList.setVisibility(View.VISIBLE);
            // The description page is dropped once plans exist, so it is not kept alive behind the
            // list.
            emptyLayout.removeAllViews();
            emptyLayout.setVisibility(View.GONE);
        }
    }

    public void loadPlans() {
        // addAll below requires a non-null list here, and an empty list switches the panel to the
        // description page.
        List<AiquAutoClickPlan> model = AiquToolboxBridge.getAutoClickPlans();
        // The list is cleared and refilled in place because PlanAdapter reads this same list
        // object; assigning a new list would leave the adapter showing stale data.
        plans.clear();
        plans.addAll(model);
        refreshList();
    }

    @Override
    public void onClick(View v) {
        // Only the back button routes here, through the listener registered by initBackTitle.
        if (v.getId() == MResource.getIdByName(this.context, "id", "back")) {
            HomeView.instance.removeOverlay(this.rootView);
        }
    }

    class PlanAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return plans.size();
        }

        @Override
        public Object getItem(int position) {
            return plans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the row position, so it shifts when an earlier plan is deleted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh cell is inflated on every call and convertView is ignored, so each row's
            // listeners always capture the position from the latest bind and never a recycled
            // row's position.
            View cell = ViewGroup.inflate(context, MResource.getIdByName(context, "layout", "view_liandianqi_item"), null);
            TextView title = cell.findViewById(MResource.getIdByName(context, "id", "title"));
            TextView load = cell.findViewById(MResource.getIdByName(context, "id", "load"));
            TextView delete = cell.findViewById(MResource.getIdByName(context, "id", "delete"));
            ImageView edit = cell.findViewById(MResource.getIdByName(context, "id", "edit"));

            title.setText(plans.get(position).getName());

            load.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The home window closes right after the load call, with no check of its
                    // outcome.
                    AiquToolboxBridge.loadAutoClickPlan((Activity) context, plans.get(position));
                    HomePageWindow.getInstance(context).dismiss();
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SimpleDialog.create((Activity) context)
                            .setContentView(MResource.getIdByName(context, "layout", "window_common_tip"))
                            .setViewText(MResource.getIdByName(context, "id", "tv_title"), "温馨提示")
                            .setViewText(MResource.getIdByName(context, "id", "tv_content"), "确定删除脚本？")
                            .setViewClickListener(MResource.getIdByName(context, "id", "tv_cancel"), new SimpleDialog.ViewClickListener() {
                                @Override
                                public void onViewClick(SimpleDialog dialog, View rootView) {
                                    dialog.cancel();
                                }
                            })
                            .setViewClickListener(MResource.getIdByName(context, "id", "tv_confirm"), new SimpleDialog.ViewClickListener() {
                            @Override
                            public void onViewClick(SimpleDialog dialog, View rootView) {
                                if (AiquToolboxBridge.deleteAutoClickPlan(plans.get(position))) {
                                    // The local list changes only after the backend delete
                                    // succeeds, and refreshList then rebinds every row, so
                                    // positions captured by the remaining cells are rebuilt rather
                                    // than left pointing one slot too far.
                                    plans.remove(position);
                                    refreshList();
                                } else {
                                    Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                                }
                                // The dialog closes whether or not the delete succeeded.
                                dialog.cancel();
                            }
                        });
                }
            });

            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SimpleDialog.create((Activity) context)
                            .setContentView(MResource.getIdByName(context, "layout", "window_add_trumpet_dialog")).setSoftInputMode(32)
                            .setViewText(MResource.getIdByName(context, "id", "tv_title"), "修改方案名称")
                            .setViewClickListener(MResource.getIdByName(context, "id", "tv_cancel"), new SimpleDialog.ViewClickListener() {
                                @Override
                                public void onViewClick(SimpleDialog dialog, View rootView) {
                                    dialog.cancel();
                                }
                            })
                            .setViewClickListener(MResource.getIdByName(context, "id", "tv_confirm"), new SimpleDialog.ViewClickListener() {
                                @Override
                                public void onViewClick(SimpleDialog dialog, View rootView) {
                                    TextView es = dialog.window.findViewById(MResource.getIdByName(context, "id", "et_nick"));
                                    String nick = es.getText().toString();
                                    // Only an empty name is rejected; a name of spaces has nonzero
                                    // length and is sent on.
                                    if (nick.length() <= 0) {
                                        Toast.makeText(context, "方案名称不能为空", Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (AiquToolboxBridge.renameAutoClickPlan(plans.get(position), nick)) {
                                            // The local name is updated only after the backend
                                            // accepts it, and the dialog stays open on failure so
                                            // the user can retry.
                                            plans.get(position).setName(nick);
                                            refreshList();
                                            dialog.cancel();
                                        } else {
                                            Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                }
            });

            return cell;
        }
    }
}
