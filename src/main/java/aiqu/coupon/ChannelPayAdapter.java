/*
 * Backs an Android list of payment channels. Each row is inflated once from a layout resolved by
 * name, cached in a ChannelViewHolder, then refilled on every bind. A row shows the channel name,
 * an icon chosen by channelId and, for three ids, a bracketed balance read from
 * SdkConfig.wancmsUserInfo. The row whose channelId matches the first channel's carries the
 * selected marker.
 */
package aiqu.coupon;

import aiqu.config.SdkConfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selroza.sdk.domain.ChannelMessage;
import com.selroza.sdk.util.MResource;

import java.util.List;

public class ChannelPayAdapter extends BaseAdapter{
	private List<ChannelMessage> channels;
	private Context context ;


	public ChannelPayAdapter(Context context, List<ChannelMessage> channels) {
		this.channels=channels;
		this.context = context;
		
	}
	@Override
	public int getCount() {
		// A null list yields zero rows, so the list requests no items from it.
		if (channels != null) {
			return channels.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChannelViewHolder holder ;
		
		// Inflate and look up child views only for a fresh row; a recycled row carries its holder
		// in the tag set below.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			convertView = inflater.inflate(
					MResource.getIdByName(context, "layout",
							"ttw_charge_list"), null);
			holder = new ChannelViewHolder();			
			//支付渠道
			holder.payMethodText = (TextView) convertView
					.findViewById(MResource.getIdByName(context, 
							"id", "tv_paymethod"));
			//支付渠道图标
			holder.payIcon = (ImageView) convertView
					.findViewById(MResource.getIdByName(context, 
							"id", "iv_payicon"));
			//balanceText是余额提示
			holder.balanceText = (TextView) convertView
					.findViewById(MResource.getIdByName(context, 
							"id", "tv_balance"));
			//选中状态
			holder.selectIcon = (ImageView) convertView
					.findViewById(MResource.getIdByName(context, 
							"id", "select"));
			convertView.setTag(holder);
		} else {
			holder =(ChannelViewHolder) convertView.getTag();
		}
		ImageView selectIcon = holder.selectIcon;
		// Selection is not tracked. A row is marked selected exactly when its channelId equals
		// that of channels.get(0). With ids [1,3,4], only the first row gets recharge_selection,
		// and any later row repeating the first id would also be marked.
		if(channels.get(0).channelId  == this.channels.get(position).channelId ){
			selectIcon.setImageResource(MResource.getIdByName(context, "drawable", "recharge_selection"));
		}else{
			selectIcon.setImageResource(MResource.getIdByName(context, "drawable", "recharge_unchecked"));
		}
		TextView payMethod = holder.payMethodText;
		payMethod.setText(channels.get(position).channelName);
		// Clear the balance text and icon first because a recycled row may still hold another
		// channel's values, and ids missing from the switch below set neither.
		holder.balanceText.setText("");
		holder.payIcon.setImageDrawable(null);
		// Ids 1, 4 and 9 also show a balance in full-width brackets, taken from ttb, djq and
		// ldydjq. Ids 3 and 5 share one icon, 2, 6 and 7 share another, and 8 has its own. Any
		// other id keeps the cleared icon and empty balance.
		switch (this.channels.get(position).channelId) {
			case 1:
				holder.payIcon.setImageResource(MResource.getIdByName(context, "drawable", "wancms_pay_ptb_normal"));
				holder.balanceText.setText("（"+SdkConfig.wancmsUserInfo.ttb+"）");
				break;
			case 3:
			case 5:
				holder.payIcon.setImageResource(MResource.getIdByName(context, "drawable", "wancms_wechat_icon_normal"));
				break;
			case 2:
			case 6:
			case 7:
				holder.payIcon.setImageResource(MResource.getIdByName(context, "drawable", "wancms_pay_alipaynormal_btn"));
				break;

			case 4:
				holder.payIcon.setImageResource(MResource.getIdByName(context, "drawable", "wancms_djqnormol_btn"));
				holder.balanceText.setText("（"+SdkConfig.wancmsUserInfo.djq+"）");
				break;
			case 8:
				holder.payIcon.setImageResource(MResource.getIdByName(context, "drawable", "wancms_pay_qrcode"));
				break;
			case 9:
				holder.payIcon.setImageResource(MResource.getIdByName(context, "drawable", "wancms_pay_db_normal"));
				holder.balanceText.setText("（"+SdkConfig.wancmsUserInfo.ldydjq+"）");
				break;
			default:
				break;
		}
		return convertView;
	}


	/**
	 * Static holder that caches the four child views of one inflated row; it is stored in the
	 * row's tag.
	 */
	static class ChannelViewHolder {
		//余额提示
		TextView balanceText,payMethodText;
		//支付渠道
		ImageView payIcon,selectIcon;
	}
}
