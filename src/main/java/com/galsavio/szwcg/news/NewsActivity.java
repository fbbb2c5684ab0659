/*
 * Shows a four-tab news screen in which each tab loads one news category into the fragment
 * container `newListFragment`. `initViews` wires the four tab rows to `onClick`, highlights the
 * first tab and adds its `NewsListFragment`. Each later click clears every tab's highlight via
 * `resetLab`, highlights the clicked tab and replaces the fragment with one for that tab's
 * category id. The fragment calls back into `showLoadProgress` and `hideLoadProgress` to toggle
 * the inherited progress indicator while its request runs.
 */
package com.galsavio.szwcg.news;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsavio.application.SZWCGCommonActivity;
import com.galsavio.szwcg.R;

//新闻动态
public class NewsActivity extends SZWCGCommonActivity implements View.OnClickListener {
	private RelativeLayout everydayNews_rel,chengguangdongtai_rel,xiaoxigonggao_rel,zhengcefagui_rel;
	private TextView everydayNews,chengguangdongtai,xiaoxigonggao,zhengcefagui;
	private View everydayNewsLine,chengguangdongtaiLine,xiaoxigonggaoLine,zhengcefaguiLine;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before `initViews`, because every `findViewById` there looks up
		// ids inside it.
		baseSetContentView(R.layout.news_activity);
		headTitle.setText("新闻动态");
		
		initViews();
	}
	
	private void initViews() {
		everydayNews_rel=(RelativeLayout)findViewById(R.id.everydayNews_rel);
		everydayNews_rel.setOnClickListener(this);
		zhengcefagui_rel=(RelativeLayout)findViewById(R.id.zhengcefagui_rel);
		zhengcefagui_rel.setOnClickListener(this);
		xiaoxigonggao_rel=(RelativeLayout)findViewById(R.id.xiaoxigonggao_rel);
		xiaoxigonggao_rel.setOnClickListener(this);
		chengguangdongtai_rel=(RelativeLayout)findViewById(R.id.chengguangdongtai_rel);
		chengguangdongtai_rel.setOnClickListener(this);
		
		everydayNews=(TextView)findViewById(R.id.everydayNews);
		zhengcefagui=(TextView)findViewById(R.id.zhengcefagui);
		xiaoxigonggao=(TextView)findViewById(R.id.xiaoxigonggao);
		chengguangdongtai=(TextView)findViewById(R.id.chengguangdongtai);
		
		everydayNewsLine=findViewById(R.id.everydayNewsLine);
		zhengcefaguiLine=findViewById(R.id.zhengcefaguiLine);
		xiaoxigonggaoLine=findViewById(R.id.xiaoxigonggaoLine);
		chengguangdongtaiLine=findViewById(R.id.chengguangdongtaiLine);
		
		// The starting state repeats the `everydayNews_rel` branch of `onClick` (same colour,
		// underline and id "4001"). It uses `add` rather than `replace` because the container is
		// still empty when the activity is created.
		everydayNews.setTextColor(getResources().getColor(R.color.labBlue));
		everydayNewsLine.setVisibility(View.VISIBLE);
		String newstypeid="4001";
		FragmentManager faManager=getSupportFragmentManager();
		FragmentTransaction faTransaction=faManager.beginTransaction();
		NewsListFragment newlistFragment=new NewsListFragment(newstypeid);
		faTransaction.add(R.id.newListFragment, newlistFragment);
		faTransaction.commit();
		
	}
	/**
	 * Called by `NewsListFragment` when it sends a request; `hideLoadProgress` is called from both
	 * its success and failure callbacks.
	 */
	public void showLoadProgress() {
		showProgress();
	}
	
	public void hideLoadProgress() {
		hideProgress();
	}

	@Override
	public void onClick(View v) {
		// Clearing all four tabs first ensures only the tab set below ends up highlighted.
		resetLab();
		String newstypeid=null;
		switch (v.getId()) {
		case R.id.everydayNews_rel:
			everydayNews.setTextColor(getResources().getColor(R.color.labBlue));
			everydayNewsLine.setVisibility(View.VISIBLE);
			newstypeid="4001";//每日新闻
			break;
			
		case R.id.zhengcefagui_rel:
			zhengcefagui.setTextColor(getResources().getColor(R.color.labBlue));
			zhengcefaguiLine.setVisibility(View.VISIBLE);
			newstypeid="4006";//政策法规
			break;
			
		case R.id.xiaoxigonggao_rel:
			xiaoxigonggao.setTextColor(getResources().getColor(R.color.labBlue));
			xiaoxigonggaoLine.setVisibility(View.VISIBLE);
			newstypeid="4005";//通知公示
			break;
		
		case R.id.chengguangdongtai_rel:
			chengguangdongtai.setTextColor(getResources().getColor(R.color.labBlue));
			chengguangdongtaiLine.setVisibility(View.VISIBLE);
			newstypeid="5003";//城管动态
			break;
		// Only the four tab rows register this listener, so in practice one of the cases above has
		// set `newstypeid`.
		default:
			break;
		}
		FragmentManager faManager=getSupportFragmentManager();
		FragmentTransaction faTransaction=faManager.beginTransaction();
		NewsListFragment newlistFragment=new NewsListFragment(newstypeid);
		// `replace` removes the previous category's fragment, whose `onDestroyView` stops its
		// banner carousel before the new list loads.
		faTransaction.replace(R.id.newListFragment, newlistFragment);
		faTransaction.commit();
	}
	
	/**
	 * Puts all four tab labels back to the unselected colour and hides every underline.
	 */
	private void resetLab(){
		everydayNews.setTextColor(getResources().getColor(R.color.labTextColor));
		zhengcefagui.setTextColor(getResources().getColor(R.color.labTextColor));
		xiaoxigonggao.setTextColor(getResources().getColor(R.color.labTextColor));
		chengguangdongtai.setTextColor(getResources().getColor(R.color.labTextColor));
		
		everydayNewsLine.setVisibility(View.GONE);
		zhengcefaguiLine.setVisibility(View.GONE);
		xiaoxigonggaoLine.setVisibility(View.GONE);
		chengguangdongtaiLine.setVisibility(View.GONE);
	}

}
