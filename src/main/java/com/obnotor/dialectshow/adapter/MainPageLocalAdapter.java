package com.obnotor.dialectshow.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.entity.Ad;
import com.obnotor.dialectshow.entity.MainPageLocalItem;
import com.obnotor.dialectshow.ui.VideoDetailActivity;
import com.obnotor.dialectshow.util.DimenUtil;
import com.obnotor.dialectshow.util.ImageOpiton;
import com.obnotor.dialectshow.util.JumpUtil;
import com.obnotor.dialectshow.util.TextUtil;
import com.obnotor.dialectshow.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class MainPageLocalAdapter extends RecyclerView.Adapter {

	private int itemPos;
	private Context mContext;
	private int screenWidth;
	private int imgWidth;
	private SwipeRefreshLayout swipeRefreshLayout;

	private List<Ad> ads;
	private List<MainPageLocalItem> list;
	private DisplayImageOptions imageOptions_film;
	private DisplayImageOptions imageOptions_head;

	private final String TAG = getClass().getSimpleName();


	public boolean canLoadmore;
	public boolean hasBanner;
	public ConvenientBanner tempConvenientBanner;
	private List<String> bannerImages = new ArrayList<>();

	private View bannerView;
	private View footerView;
	HeaderViewHolder headerViewHolder;
	FooterViewHolder footerViewHolder;


	public MainPageLocalAdapter(Context mContext, int screenWidth, List<Ad> ads, List<MainPageLocalItem> list, View footerView, SwipeRefreshLayout swipeRefreshLayout) {
		this.canLoadmore = true;
		this.hasBanner = true;

		this.mContext = mContext;
		this.screenWidth = screenWidth;
		this.imgWidth = (screenWidth - DimenUtil.dip2px(mContext, 12))/2;
		this.ads = ads;
		this.list = list;
		this.footerView = footerView;
		this.swipeRefreshLayout = swipeRefreshLayout;

		this.hasBanner = ads.size() > 0 ? true : false;
		this.canLoadmore = list.size() > 0 ? true : false;


		for(Ad ad: ads){
			bannerImages.add(ad.img_url);
		}

		imageOptions_film = ImageOpiton.getMovie_172();
		imageOptions_head = ImageOpiton.getUserHead_26();

	}

	public void refreshAdapter(List<Ad> ads, List<MainPageLocalItem> list) {
		this.ads = ads;
		this.hasBanner = ads.size() > 0 ? true : false;
		bannerImages.clear();
		for(Ad ad: ads){
			bannerImages.add(ad.img_url);
		}
		this.list = list;
		notifyDataSetChanged();
	}

	private MainPageLocalItem getItem(int position){
		return list.get(position-(hasBanner ? 1 : 0));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		RecyclerView.ViewHolder holder=null;

		if (viewType == 0) {

			bannerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_page_local_header, null);
			tempConvenientBanner = (ConvenientBanner) bannerView.findViewById(R.id.convenientBanner);
			headerViewHolder = new HeaderViewHolder(bannerView);
			holder = headerViewHolder;

		} else if(viewType == 2){

			if(footerViewHolder == null){
				footerViewHolder = new FooterViewHolder(footerView);
			}
			holder = footerViewHolder;

		} else if (viewType == 1) {

			View view = LayoutInflater.from(mContext).inflate(R.layout.main_page_local_item, null);
			holder = new LocalItemViewHolder(view, new MyViewHolderClicks() {
				@Override
				public void onItemClick(View view) {

					MobclickAgent.onEvent(mContext, "play_video", "首页自动排列");
					Properties prop = new Properties();
					prop.setProperty("name", "首页自动排列");
					StatService.trackCustomKVEvent(mContext, "play_video", prop);

					toVideoDetail(String.valueOf(list.get(itemPos).film_id),String.valueOf(list.get(itemPos).user_id));
				}
			});
		}

		return holder;
	}


	public interface MyViewHolderClicks {
		public void onItemClick(View caller);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof LocalItemViewHolder) {

			((LocalItemViewHolder) holder).imgView.getLayoutParams().width = imgWidth;
			((LocalItemViewHolder) holder).imgView.getLayoutParams().height = getImgHeight(getItem(position).video_scale);
			ImageLoader.getInstance().displayImage(getItem(position).img_url, ((LocalItemViewHolder) holder).imgView, imageOptions_film);

			if(TextUtils.isEmpty(getItem(position).video_time)){
				((LocalItemViewHolder) holder).time.setVisibility(View.GONE);
			}else{
				((LocalItemViewHolder) holder).time.setVisibility(View.VISIBLE);
			}
			((LocalItemViewHolder) holder).time.setText(getItem(position).video_time);
			ImageLoader.getInstance().displayImage(getItem(position).user_head, ((LocalItemViewHolder) holder).userHead, imageOptions_head);
			((LocalItemViewHolder) holder).userName.setText(getItem(position).user_name);
			setCount(((LocalItemViewHolder) holder).likeCount,getItem(position).good_count);
			((LocalItemViewHolder) holder).title.setText(getItem(position).title);


		} else if (holder instanceof HeaderViewHolder) {

			if(ads.size() == 0){
				bannerView.setVisibility(View.GONE);
				((HeaderViewHolder) holder).convenientBanner.setVisibility(View.GONE);
				((HeaderViewHolder) holder).localRecyclerViewHeader.setVisibility(View.GONE);
			} else if(ads.size() == 1){
				bannerView.setVisibility(View.VISIBLE);
				((HeaderViewHolder) holder).convenientBanner.setVisibility(View.VISIBLE);
				((HeaderViewHolder) holder).localRecyclerViewHeader.setVisibility(View.VISIBLE);

				((HeaderViewHolder) holder).convenientBanner.getLayoutParams().height = (screenWidth - DimenUtil.dip2px(mContext, 12))/3;
				((HeaderViewHolder) holder).convenientBanner.setPages(
						new CBViewHolderCreator<NetworkImageHolderView>() {
							@Override
							public NetworkImageHolderView createHolder() {
								return new NetworkImageHolderView();
							}
						}, bannerImages).setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(int i) {
						if(ads.size()>0
								&& !TextUtils.isEmpty(ads.get(i).id)
								&& !TextUtils.isEmpty(ads.get(i).uid)){
							//用来跳转的方法
							JumpUtil.fromHotBannerJump(mContext,ads.get(i));
						}
					}
				});

				((HeaderViewHolder) holder).convenientBanner.getViewPager().setCanScroll(false);
				((HeaderViewHolder) holder).convenientBanner.stopTurning();
				((HeaderViewHolder) holder).convenientBanner.setPointViewVisible(false);
				((HeaderViewHolder) holder).convenientBanner.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent mEvent) {
						((HeaderViewHolder) holder).convenientBanner.stopTurning();
						return false;
					}
				});

			} else {
				bannerView.setVisibility(View.VISIBLE);
				((HeaderViewHolder) holder).convenientBanner.setVisibility(View.VISIBLE);
				((HeaderViewHolder) holder).localRecyclerViewHeader.setVisibility(View.VISIBLE);

				((HeaderViewHolder) holder).convenientBanner.getLayoutParams().height = (screenWidth - DimenUtil.dip2px(mContext, 12))/2;
				((HeaderViewHolder) holder).convenientBanner.setPages(
						new CBViewHolderCreator<NetworkImageHolderView>() {
							@Override
							public NetworkImageHolderView createHolder() {
								return new NetworkImageHolderView();
							}
						}, bannerImages)
						.setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
						.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
						.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(int i) {
								if(ads.size()>0
										&& !TextUtils.isEmpty(ads.get(i).id)
										&& !TextUtils.isEmpty(ads.get(i).uid)){
									//用来跳转的方法
									JumpUtil.fromHotBannerJump(mContext,ads.get(i));
								}
							}
						});
				((HeaderViewHolder) holder).convenientBanner.getViewPager().setCanScroll(true);
				((HeaderViewHolder) holder).convenientBanner.startTurning(5000);
				((HeaderViewHolder) holder).convenientBanner.setPointViewVisible(true);
				((HeaderViewHolder) holder).localRecyclerViewHeader.requestDisallowInterceptTouchEvent(true);

				((HeaderViewHolder) holder).convenientBanner.getViewPager().setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent mEvent) {
						switch (mEvent.getAction()) {
							case MotionEvent.ACTION_MOVE:
								swipeRefreshLayout.setEnabled(false);
								break;
							case MotionEvent.ACTION_UP:
								swipeRefreshLayout.setEnabled(true);
								break;
							case MotionEvent.ACTION_CANCEL:
								swipeRefreshLayout.setEnabled(true);
								break;
						}
						return false;
					}
				});
			}

		} else if (holder instanceof FooterViewHolder) {
			if(list.size() == 0){
				footerView.setVisibility(View.GONE);
			} else if(position == list.size()+2){
				footerView.setVisibility(View.GONE);
			} else {
				footerView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		// header and footer span the full width of the staggered grid
		if (holder instanceof HeaderViewHolder) {
			// turning stops when the header leaves the window: a banner of several ads turns again
			if (ads.size() > 1) {
				((HeaderViewHolder) holder).convenientBanner.startTurning(5000);
			}
			ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
			if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams && holder.getLayoutPosition() == 0) {
				StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
				p.setFullSpan(true);
			}
		} else if (holder instanceof FooterViewHolder) {
			ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
			if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams
					&& holder.getLayoutPosition() == list.size()+(hasBanner ? 1 : 0)) {
				StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
				p.setFullSpan(true);
			}
		}
	}

	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		if (holder instanceof HeaderViewHolder) {
			((HeaderViewHolder) holder).convenientBanner.stopTurning();
		}
	}


	@Override
	public int getItemViewType(int position) {
		if(hasBanner && position == 0){
			return 0;
		} else if(canLoadmore && position == list.size()+(hasBanner ? 1 : 0)){
			return 2;
		} else {
			return 1;
		}
	}

	@Override
	public int getItemCount() {
		return list.size()+(hasBanner ? 1 : 0)+(canLoadmore==false ? 0 : 1);
	}


	class HeaderViewHolder extends RecyclerView.ViewHolder {

		FrameLayout localRecyclerViewHeader;
		ConvenientBanner convenientBanner;

		public HeaderViewHolder(View itemView) {
			super(itemView);
			localRecyclerViewHeader = (FrameLayout) itemView.findViewById(R.id.localRecyclerViewHeader);
			convenientBanner = (ConvenientBanner) itemView.findViewById(R.id.convenientBanner);
		}

	}

	class FooterViewHolder extends RecyclerView.ViewHolder {
		public FooterViewHolder(View view) {
			super(view);
		}
	}

	class LocalItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		MyViewHolderClicks myViewHolderClicks;
		ImageView imgView;
		TextView time;
		RoundImageView userHead;
		TextView userName;
		TextView likeCount;
		TextView title;


		public LocalItemViewHolder(View itemView, MyViewHolderClicks myViewHolderClicks) {
			super(itemView);
			this.myViewHolderClicks = myViewHolderClicks;

			imgView = (ImageView) itemView.findViewById(R.id.imgView);
			time = (TextView) itemView.findViewById(R.id.time);
			userHead = (RoundImageView) itemView.findViewById(R.id.userHead);
			userName = (TextView) itemView.findViewById(R.id.userName);
			likeCount = (TextView) itemView.findViewById(R.id.likeCount);
			title = (TextView) itemView.findViewById(R.id.title);

			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			itemPos = getLayoutPosition()-(hasBanner ? 1 : 0);
			myViewHolderClicks.onItemClick(v);
		}

	}




	public void toVideoDetail(String filmId, String filmUserId){

		Intent intent = new Intent(mContext, VideoDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("filmId", filmId);
		bundle.putString("filmUserId", filmUserId);
		intent.putExtras(bundle);
		mContext.startActivity(intent);

	}


	private int getImgHeight(String video_scale){
		int imgHeight;
		if(!TextUtil.isEmpty(video_scale)){
			String[] temp = video_scale.split(":");
			if(temp.length>1){
				imgHeight = imgWidth * Integer.parseInt(temp[1]) / Integer.parseInt(temp[0]);
			} else {
				imgHeight = imgWidth * 9 / 16;
			}
		} else {
			imgHeight = imgWidth * 9 / 16;
		}
		return imgHeight;
	}

	private void setCount(TextView textView, int count){
		String strGoodCount;
		if(count < 10000){
			strGoodCount = count+"";
		} else if(count < 100000000){
			int temp = count / 1000;
			strGoodCount = temp/10f+"万";
		} else {
			int temp = count / 10000000;
			strGoodCount = temp/10f+"亿";
		}
		textView.setText(strGoodCount);
	}

	public class NetworkImageHolderView implements Holder<String> {
		private ImageView imageView;

		@Override
		public View createView(Context context) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			return imageView;
		}

		@Override
		public void UpdateUI(Context context, int position, String data) {

			String finalUrl;

			File imageFile = ImageLoader.getInstance().getDiscCache().get(data);
			if(imageFile != null && imageFile.exists()){
				finalUrl = "file://"+imageFile.getAbsolutePath();
			} else {
				finalUrl = data;
			}


			ImageLoader.getInstance().displayImage(finalUrl, imageView, ImageOpiton.getBanner());
		}
	}

}
