/*
 * Runs the search screen: typing in the field requests title suggestions, and the search button, a
 * picked suggestion, a history entry or a launch extra runs a full search filtered by a category
 * tab. An empty suggestion result offers a button that sends the typed title as feedback. Two
 * flags coordinate these paths: isSearchInfo stops the text watcher from asking for suggestions
 * while the field holds a chosen title, and isSearchReturn blocks a new button search until the
 * previous one has called back. Search history is stored per user through SearchHisModel and
 * reloaded at start and whenever the field is emptied. Hot titles are fetched once and split over
 * four switchable lists.
 */
package com.lorvinex.ttkvod.search;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qpstv.app.R;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.BaseEntity;
import com.lorvinex.entity.FeedbackMessage;
import com.lorvinex.entity.HomeCate;
import com.lorvinex.entity.HotMovie;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.entity.SearchHis;
import com.lorvinex.entity.SearchList;
import com.lorvinex.entity.event.SearchTitleCanShowMessage;
import com.lorvinex.http.AbstractHttpRepsonse;
import com.lorvinex.http.ConfigManage;
import com.lorvinex.http.MovieManage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.http.UserHttpManager;
import com.lorvinex.sql.model.SearchHisModel;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.MainActivity;
import com.lorvinex.ttkvod.setting.ServerInActivity;
import com.lorvinex.view.GridViewForScrollView;
import com.lorvinex.view.TextDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SearchActivity extends BaseActivity{
	/**
	 * Intent extra key; a non-empty value is put in the field and searched at once after the views
	 * are set up.
	 */
	public final static String SEARCH_NAME = "searchName";
	View hotScrollView, emptyView, deleteBtn, headView, searchBegBtn;
	RelativeLayout listScrollView;
	LinearLayout scrollViewLayout, menuLayout, hotSearchLayout, adParentLayout;
	RecyclerView searchNameList;
	ImageLoader loader;
	DisplayImageOptions options;
	EditText searchTitleText;
	TextView searchBtn;
    HomeCate hotMovieAd;
    TextView searchBegText;
    /**
     * Filled from the intent in initialize(); it is null when the extra is absent, which
     * initSearchView tolerates through TextUtils.isEmpty.
     */
    String searchName = "";
    private TextDialog cClearTip;
    private HistoryGridAdapter cHistoryAdapter;
    private  SearchRequest mSearchRequest;

    /**
     * Runs on the clear-history dialog's clearing button: it wipes the stored table, empties the
     * adapter's list and passes null to setHistoryListData so the history panel is hidden. It does
     * nothing until the history adapter exists, which happens only after a non-empty history has
     * been shown.
     */
    private DialogInterface.OnClickListener cOnClearHistoryClick = new  DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if(null != cHistoryAdapter) {
                onClearSearchHistory();
                cHistoryAdapter.clear();
                cHistoryAdapter.notifyDataSetChanged();

                setHistoryListData(null);
            }
        }
    };

	View.OnClickListener movieClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Views without a MovieInfo tag are ignored.
			MovieInfo movieInfo = (MovieInfo) v.getTag();
			if (movieInfo != null) {
				goMovieInfo(movieInfo.getId());
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.new_activity_search;
	}

	@Override
	protected void initialize() {
        searchName = getIntent().getStringExtra(SEARCH_NAME);
		loader = ImageLoader.getInstance();
		options = application.imageOption();
        mSearchRequest = new SearchRequest(this);

		// Paired with the unregister call in onDestroy so the bus stops delivering events to this
		// activity once it is destroyed.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onEvent(SearchTitleCanShowMessage e) {
		showAction(e.isVisible);
	}

	private void showAction(boolean isShow) {
	}

	/**
	 * Binds the views, starts the hot-list request, shows the stored history and wires the
	 * request-title button, then hands over to initSearchView, which needs searchTitleText and the
	 * other views already found.
	 */
	private void init() {
		searchTitleText = (EditText) (EditText) findViewById(R.id.searchTitleText);
		deleteBtn = findViewById(R.id.deleteBtn);
		searchBtn = (TextView) findViewById(R.id.searchBtn);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                searchTitleText.requestFocus();
            }
        }, 1000);

		hotSearchLayout = (LinearLayout) findViewById(R.id.hotSearchLayout);
		hotScrollView = findViewById(R.id.hotScrollView);

		searchNameList = (RecyclerView) findViewById(R.id.searchNameList);
		searchNameList.setLayoutManager(new LinearLayoutManager(that, LinearLayoutManager.VERTICAL, false));
		listScrollView = (RelativeLayout) findViewById(R.id.listScrollView);
		scrollViewLayout = (LinearLayout) findViewById(R.id.scrollViewLayout);
		menuLayout = (LinearLayout) findViewById(R.id.menuLayout);
		emptyView = findViewById(R.id.emptyView);
		searchBegBtn = findViewById(R.id.searchBegBtn);
		adParentLayout = (LinearLayout) findViewById(R.id.adParentLayout);
		searchBegText = (TextView) findViewById(R.id.searchBegText);

		requestHotEmit();

        // A fresh list is passed because setHistoryListData reverses the list it is given in place
        // and may keep it as adapter storage.
        SearchHisModel model = new SearchHisModel(this, TTKVodConfig.getUserId());
        List<SearchHis> searchHis = new ArrayList<SearchHis>();
        searchHis.addAll(model.find());
        setHistoryListData(searchHis);

		searchBegBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ignore repeated taps within 2 seconds
				if (System.currentTimeMillis() - time < 2000) {
					return;
				}
				// The stamp is taken before the request, so a second tap within 2000 ms is dropped
				// even while the first request is still pending.
				time = System.currentTimeMillis();
				final String movieName = searchBegText.getText().toString();

				// Sends feedback of type 1 whose detail message, serialized to JSON, carries the
				// prefixed name, and passes the bare name as a separate argument.
				UserHttpManager.getInstance().sendFeedback2(ServerInActivity.MODEL, ServerInActivity.OS, TTKVodConfig.version, new Gson().toJson(makeFeedbackMessage(1, "求片：" + movieName).getMsg()), movieName, 0, new AbstractHttpRepsonse() {
					@Override
					public void onSucces(Object response, boolean isCache) {
						BaseEntity entity = (BaseEntity) response;
						if(entity.getS() != 1) {
							showMsg(entity.getErr_str());
						} else {
							showMsg("求片成功");
							// Clearing the field makes the text watcher take its empty branch,
							// which hides the results and shows the hot panel and refreshed
							// history again.
							searchTitleText.setText("");
						}
					}
				});
			}
		});

		initSearchView();
	}

	@Override
	protected void initView() {
		init();
	}

	/**
	 * Time of the last accepted request-title tap in milliseconds; it starts at 0, so the first
	 * tap always passes the 2000 ms check.
	 */
	long time;
	/**
	 * Wraps a typed text in a message stamped with the current user id and the time in whole
	 * seconds; dividing by 1000 before the int cast turns, for example, 5,432 ms into 5.
	 */
	public static FeedbackMessage makeFeedbackMessage(int type, String content) {
		FeedbackMessage.DetailMessage detail = new FeedbackMessage.DetailMessage(type, content);
		FeedbackMessage msg = new FeedbackMessage();
		msg.setMsg(detail);
		msg.setTime((int) (System.currentTimeMillis() / 1000));
		msg.setFromuid(TTKVodConfig.getUserId());
		return msg;
	}

	/**
	 * False while a full search started by searchInfo awaits its callback; the search button
	 * ignores taps until it turns true again.
	 */
	boolean isSearchReturn = true;
	/**
	 * True while the field holds a chosen title rather than typed text, so the watcher skips
	 * suggestion requests; it is reset when the field is emptied or tapped.
	 */
	boolean isSearchInfo = false;
	/**
	 * Last text sent as a suggestion query, used to skip repeated requests for the same text.
	 */
	String lastSearchText = "";

	public void initSearchView() {

		searchTitleText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any non-blank text hides the hot panel and, unless a chosen title is in the
				// field, asks for suggestions on the trimmed text.
				String text = s.toString().trim();
				if (text.length() > 0) {
					deleteBtn.setVisibility(View.VISIBLE);
					searchBtn.setEnabled(true);
					hotScrollView.setVisibility(View.GONE);
					if(!isSearchInfo) {
						searchName(s.toString().trim());
					}
				} else {
					// Blank text restores the idle state and reloads history from storage, so
					// searches added since it was last shown appear.
					deleteBtn.setVisibility(View.GONE);
					searchBtn.setEnabled(false);
					hotScrollView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
					listScrollView.setVisibility(View.GONE);

                    isSearchInfo = false;
                    SearchHisModel model = new SearchHisModel(SearchActivity.this, TTKVodConfig.getUserId());
                    List<SearchHis> searchHis = new ArrayList<SearchHis>();
                    searchHis.addAll(model.find());
                    setHistoryListData(searchHis);
				}
			}
		});
		searchTitleText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the field returns to suggestion mode; if the text equals lastSearchText,
				// searchName sends nothing.
				isSearchInfo = false;
				searchName(searchTitleText.getText().toString());
			}
		});
		deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchTitleText.setText("");
			}
		});

		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = searchTitleText.getText().toString().trim();
				if(text.length() == 0) {
					return;
				}
				// A tap while a search is pending is dropped, so no history entry is added for it
				// either.
				if(isSearchReturn) {
					// Keeps the watcher from requesting suggestions while full results are shown,
					// until the field is emptied or tapped.
					isSearchInfo = true;
					searchInfo(text, 0);
					addSearchHis(text);
				}
			}
		});

		// The flag is set before setText so the watcher shows no suggestions, the cursor goes to
		// the end, and performClick runs the full search and records the name in history.
		if(!TextUtils.isEmpty(searchName)) {
			isSearchInfo = true;
			searchTitleText.setText(searchName);
			searchTitleText.setSelection(searchTitleText.getText().length());
			searchBtn.performClick();
		}
	}

    /**
     * Requests title suggestions and shows them as a clickable list; removeAdView first hides the
     * category tabs, which only full results use.
     */
    public void searchName(final String text) {
        removeAdView();
        // Repeated text sends nothing, although the tabs have already been hidden above.
        if(lastSearchText.equals(text)) {
            return;
        }
        lastSearchText = text;
        mSearchRequest.searchName(text, new OnHttpResponseListener() {
            @Override
            public void onSucces(Object response, boolean isCache) {
                SearchList searchList = (SearchList) response;
                if (searchList.getS() == 1) {
                    // The field may have been emptied while the request was in flight; the stale
                    // result is dropped so it does not cover the idle view.
                    if (searchTitleText.getText().toString().trim().length() == 0) {
                        return;
                    }
                    if (searchList.getD() != null && searchList.getD().getData() != null) {
                        emptyView.setVisibility(View.GONE);
                        listScrollView.setVisibility(View.VISIBLE);
                        RecycleSearchNameAdapter adapter = new RecycleSearchNameAdapter(SearchActivity.this, searchList.getD().getData());
                        adapter.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Picking a suggestion fills the field under isSearchInfo, then
                                // runs a full search over type 0 and records the name in history.
                                MovieInfo movieInfo = (MovieInfo) view.getTag();
                                isSearchInfo = true;
                                searchTitleText.setText(movieInfo.getName());
                                searchTitleText.setSelection(searchTitleText.getText().toString().length());
                                searchInfo(movieInfo.getName(), 0);
                                addSearchHis(movieInfo.getName());
                            }
                        });
                        searchNameList.setAdapter(adapter);
                    } else {
                        // No suggestion data: the empty view appears with the typed text ready for
                        // the request-title button.
                        emptyView.setVisibility(View.VISIBLE);
                        listScrollView.setVisibility(View.GONE);
                        searchBegText.setText(text);
                    }
                } else {
                    showMsg(searchList.getErr_str());
                }
            }

            @Override
            public void onError(String e) {

            }

            @Override
            public void onNetDisconnect() {

            }
        });
	}

    /**
     * Moves text to the newest position in stored history: a record with the same name is deleted,
     * a new record stamped in seconds is inserted, and the list is read again to apply the limit.
     */
    public void addSearchHis(String text) {
        SearchHisModel model = new SearchHisModel(this, TTKVodConfig.getUserId());
        List<SearchHis> searchHis = new ArrayList<SearchHis>();
        searchHis.addAll(model.find());
        for(SearchHis r : searchHis) {
            if(text.equals(r.getName())) {
                model.delete(r.getId());
                searchHis.remove(r);
                // Breaking right after removing from the list being iterated avoids a
                // ConcurrentModificationException; at most one matching record is removed.
                break;
            }
        }
        SearchHis r = new SearchHis();
        r.setName(text);
        r.setTime((int) (System.currentTimeMillis() / 1000));
        model.insert(r);
        searchHis.clear();
        searchHis.addAll(model.find());

        if(searchHis.size() > 10) { // 只存10调记录，清除多余的
            // One record per call is deleted, the first that find() returns; for example, eleven
            // stored records drop back to ten.
            model.delete(searchHis.get(0).getId());
            searchHis.remove(searchHis.get(0));
        }
    }

	/**
	 * Runs a full search limited to type, an index into tags where 0 is the first tab; the tab row
	 * is rebuilt with that tab selected, and isSearchReturn blocks the search button until a
	 * callback arrives.
	 */
	public void searchInfo(final String text, final int type) {
		// Clearing lastSearchText lets the next suggestion query run even for this same text.
		lastSearchText = "";
		hideInputMethod();
		createMenuItem(type);
		isSearchReturn = false;

		String fields = "id,type,name,pic,directors,actors,tag,point,mark";

		MovieManage.getInstance().search(text, fields, type, TTKVodConfig.getDynamicConfig().getFunction_handler().getSearch().getSearch_index(),new OnHttpResponseListener() {
			@Override
			public void onSucces(Object response, boolean isCache) {
				isSearchReturn = true;
				SearchList list = (SearchList) response;

				// A status other than 1 shows the server's error text and leaves the previous
				// results in place.
				if(list.getS() != 1) {
					showMsg(list.getErr_str());
				} else {
					if(list.getD() == null || list.getD().getData() == null || list.getD().getData().size() == 0) {
						emptyView.setVisibility(View.VISIBLE);

						// With the second tab selected and the text abc, the label reads that
						// tab's caption, a space, then abc; with the first tab the label is a
						// space followed by abc.
						searchBegText.setText(getSelectTypeText() + " " + text);

						// An empty result is replaced with an empty data list, so the adapter
						// below gets a list and the tab menu stays visible.
						listScrollView.setVisibility(View.VISIBLE);
						list.setD(new SearchList.SearchListD());
						list.getD().setData(new ArrayList<MovieInfo>());
					} else {
						emptyView.setVisibility(View.GONE);
						listScrollView.setVisibility(View.VISIBLE);
					}
					RecycleSearchInfoAdapter adapter = new RecycleSearchInfoAdapter(SearchActivity.this);
					adapter.setList(list.getD().getData());
					searchNameList.setAdapter(adapter);
					// Shows the category tabs again after removeAdView hid them during
					// suggestions.
					addAdView();
				}
			}

            @Override
            public void onError(String e) {
                // Errors and lost connections only unblock the search button; the screen stays as
                // it was.
                isSearchReturn = true;
            }

            @Override
            public void onNetDisconnect() {
                isSearchReturn = true;
            }
        });
	}

	/**
	 * Caption for the empty-result label; the first tag, and a tab row not yet built, both give an
	 * empty string.
	 */
	private String getSelectTypeText() {
		if(tempMenuText == null || tempMenuText.getText().toString().equals("全部"))
			return "";
		return tempMenuText.getText().toString();
	}

	/**
	 * Tab captions; a tab's index in this array is the type passed to the search request.
	 */
	final String[] tags = {"全部", "电影", "电视剧", "动漫", "综艺"};
	/**
	 * Underline and caption of the selected tab, replaced whenever createMenuItem runs or another
	 * tab is clicked.
	 */
	View tempMenuLine;
	TextView tempMenuText;

	/**
	 * Rebuilds the tab row from tags, weighting every tab 1 so the tabs share the width, and
	 * highlights the tab whose index equals type.
	 */
	public void createMenuItem(int type) {
		menuLayout.removeAllViews();
		for (int i = 0; i < tags.length; i++) {
			View view = getLayoutView(R.layout.cate_menu_item);
			TextView textView = (TextView) view.findViewById(R.id.menuItemText);
			View line = view.findViewById(R.id.menuItemLine);
			textView.setText(tags[i]);
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			ll.weight = 1;
			view.setLayoutParams(ll);
			if (i == type) {
				line.setVisibility(View.VISIBLE);
				textView.setTextColor(getResources().getColor(R.color.home_tab_selected));
				tempMenuLine = line;
				tempMenuText = textView;
			}
			view.setTag(i);

			final View textLine = line;
			final TextView textView2 = textView;
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking the selected tab does nothing; another tab swaps the highlight and
					// reruns the search for the current trimmed text with its tag as type, which
					// rebuilds this whole row.
					if (textLine == tempMenuLine) {
						return;
					}
					textLine.setVisibility(View.VISIBLE);
					textView2.setTextColor(getResources().getColor(R.color.home_tab_selected));

					if (tempMenuLine != null) {
						tempMenuLine.setVisibility(View.INVISIBLE);
						tempMenuText.setTextColor(getResources().getColor(R.color.home_tab_noselected));
					}
					tempMenuLine = textLine;
					tempMenuText = textView2;

					int type = (int) v.getTag();
					searchInfo(searchTitleText.getText().toString().trim(), type);
				}
			});
			menuLayout.addView(view);
		}
	}

	boolean isAddAdView = false;

	/**
	 * Makes the tabs visible; the flag is set only while ads are enabled and is cleared by
	 * removeAdView.
	 */
	public void addAdView() {
		menuLayout.setVisibility(View.VISIBLE);
		if (!isAddAdView) {
			if (TTKVodConfig.isShowAd) {
				isAddAdView = true;
			}
		}
	}


	public void removeAdView() {
		menuLayout.setVisibility(View.GONE);
		isAddAdView = false;
	}

	public void requestHotEmit() {

		// A non-null result fills the hot lists and keeps its ad entry in hotMovieAd; errors are
		// ignored, leaving the hot panel as the layout defines it.
		ConfigManage.getInstance().getHot(new OnHttpResponseListener() {
			@Override
			public void onSucces(Object response, boolean isCache) {
				HotMovie list = (HotMovie) response;
				if (list != null) {
                    setHotSearchData(list);
                    hotMovieAd = list.getAd();
                }
			}

			@Override
			public void onError(String e) {

			}

			@Override
			public void onNetDisconnect() {

			}
		});
	}

	@Override
	public void finish() {
		// Below API level 11, a screen opened with FLAG_OTHERS_APP_INVOKE set goes to MainActivity
		// on the index tab before closing.
		if(Build.VERSION.SDK_INT < 11) {
			if(this.getIntent().getBooleanExtra("FLAG_OTHERS_APP_INVOKE", false)) {
				application.setMenuId(R.id.indexRadio);
				this.goTargetActivity(MainActivity.class);
			}
		}
		super.finish();
	}

	/**
	 * Builds one adapter per hot category and four caption buttons tagged 0 to 3, which match the
	 * adapter array order. A click recolors all captions, highlights the clicked one and puts its
	 * adapter on the shared list; clicking the first caption at the end shows the first category.
	 */
	private void setHotSearchData(HotMovie list) {
		View hotSearchPanel = findViewById(R.id.search_hot_grid_panel);

		final TextView hotTitleBtn = (TextView) findViewById(R.id.hotTitleBtn);
		final TextView hotTvBtn = (TextView) findViewById(R.id.hotTvBtn);
		final TextView hotZyBtn = (TextView) findViewById(R.id.hotZyBtn);
		final TextView hotDmBtn = (TextView) findViewById(R.id.hotDmBtn);

		final HotSearchGridAdapter hotAdapter = new HotSearchGridAdapter(this, list.getData());
		final HotSearchGridAdapter tvAdapter = new HotSearchGridAdapter(this, list.getDianshiju());
		final HotSearchGridAdapter zyAdapter = new HotSearchGridAdapter(this, list.getZongyi());
		final HotSearchGridAdapter dmAdapter = new HotSearchGridAdapter(this, list.getDongman());

		final HotSearchGridAdapter[] adapters = { hotAdapter, tvAdapter, zyAdapter, dmAdapter };
		final TextView[] titles = { hotTitleBtn, hotTvBtn, hotZyBtn, hotDmBtn };

		final ListView hotSearchGrid = (ListView) findViewById(R.id.search_hot_grid);
		hotSearchGrid.setDividerHeight(0);
		hotSearchGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener reads whichever adapter is currently set, so one listener serves
				// all four categories.
				HotSearchGridAdapter adapter = (HotSearchGridAdapter)parent.getAdapter();
				onSelectMovieInfo(adapter.getMovieInfo(position));
			}
		});
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for(int i=0; i<titles.length; i++) {
					titles[i].setTextColor(getResources().getColor(R.color.text_deep_content));
				}

				TextView title = (TextView)v;
				title.setTextColor(getResources().getColor(R.color.home_tab_selected));

				int index = (Integer)v.getTag();
				hotSearchGrid.setAdapter(adapters[index]);
			}
		};
		for(int i=0; i<titles.length; i++) {
			titles[i].setOnClickListener(onClickListener);
			titles[i].setTag(i);
		}

		if(null == list) {
			hotSearchPanel.setVisibility(View.GONE);
		} else {
			hotSearchPanel.setVisibility(View.VISIBLE);
			titles[0].performClick();
		}
	}

	/**
	 * Hides the panel for null or empty input; otherwise the list is reversed in place, the first
	 * non-empty list becomes the adapter's own storage, and later lists are copied into it.
	 */
	private void setHistoryListData(List<SearchHis> list) {
		View searchHistoryListPanel = findViewById(R.id.search_history_list_panel);
		if(null == list || list.size() == 0) {
			searchHistoryListPanel.setVisibility(View.GONE);
		} else {
            Collections.reverse(list);
            searchHistoryListPanel.setVisibility(View.VISIBLE);
            if(null == cHistoryAdapter) {
                cHistoryAdapter = new HistoryGridAdapter(this,list);
            } else {
                cHistoryAdapter.clear();
                cHistoryAdapter.put(list);
                cHistoryAdapter.notifyDataSetChanged();
            }
            GridViewForScrollView historySearchGrid = (GridViewForScrollView) findViewById(R.id.search_history_grid);
            // The grid gets its adapter and listeners only once, on the first non-empty list;
            // later calls only refresh the adapter.
            if(historySearchGrid.getAdapter() == null) {
                View delete = findViewById(R.id.search_history_delete);

                setSearchHistoryListPanel(historySearchGrid, delete);
            }
        }
	}

	/**
	 * Connects the grid to cHistoryAdapter, which must already exist, and wires the delete control
	 * to a confirmation dialog built on first use and reused afterwards.
	 */
	private void setSearchHistoryListPanel(GridViewForScrollView historySearchGrid, View delete) {
		historySearchGrid.setAdapter(cHistoryAdapter);
		historySearchGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HistoryGridAdapter adapter = (HistoryGridAdapter)parent.getAdapter();
				onSelectSearchHis(adapter.getSearchHis(position));
			}
		});

		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null == cClearTip) {
					cClearTip = new TextDialog(SearchActivity.this);
					TextDialog.Builder builder = new TextDialog.Builder(SearchActivity.this);
					builder.setTitle("清空");
					builder.setMessage("您确定要清空搜索记录吗？");
					// The negative button runs cOnClearHistoryClick; the positive one only
					// dismisses the dialog.
					builder.setNegativeButton("清空", cOnClearHistoryClick);
					builder.setPositiveButton("保留", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					cClearTip = builder.create();
				}
				cClearTip.show();
			}
		});
	}

	private void onClearSearchHistory() {
        SearchHisModel model = new SearchHisModel(this, TTKVodConfig.getUserId());
        model.clearTable();
	}

	/**
	 * Replays a history entry: the flag keeps the watcher from suggesting, then the search button
	 * runs the full search and moves the entry to the newest position.
	 */
	private void onSelectSearchHis(SearchHis his) {
		isSearchInfo = true;
		searchTitleText.setText(his.getName());
		searchTitleText.setSelection(searchTitleText.getText().toString().length());
		searchBtn.performClick();
	}

	private void onSelectMovieInfo(MovieInfo info) {
		// Hot-list picks open the detail screen directly instead of searching.
		goMovieInfoCanPlay(info.getId());
	}
	/**
	 * Backs the history grid with single-line text rows built in code, showing at most
	 * MAX_ITEM_COUNT entries.
	 */
	private class HistoryGridAdapter extends BaseAdapter {
		private final int MAX_ITEM_COUNT = 10;
		private final int ITEM_HEIGHT;
		private final int TEXT_COLOR;

		private BaseActivity cBaseActivity;
		private List<SearchHis> cHisList;

		private HistoryGridAdapter(BaseActivity baseActivity, List<SearchHis> hisList) {
			cBaseActivity = baseActivity;
			cHisList = hisList;
            Resources res = baseActivity.getResources();
            ITEM_HEIGHT = res.getDimensionPixelSize(R.dimen.search_hot_listem_height);
            TEXT_COLOR = res.getColor(R.color.text_deep_content);
		}

		@Override
		public int getCount() {
			// For example, 14 stored entries show only the first 10 of the reversed list.
			return Math.min(MAX_ITEM_COUNT, cHisList.size());
		}

		@Override
		public Object getItem(int i) {
			return cHisList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		public SearchHis getSearchHis(int i) {
			return cHisList.get(i);
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// Rows are built only when no recycled view is passed; a recycled row is found again
			// through the hot_search_name id set here.
			if(null == view) {
				LinearLayout itemView = new LinearLayout(cBaseActivity);
				itemView.setGravity(Gravity.CENTER_VERTICAL);
				itemView.setOrientation(LinearLayout.HORIZONTAL);
				itemView.setMinimumHeight(ITEM_HEIGHT);

				TextView movieName = new TextView(cBaseActivity);
				movieName.setId(R.id.hot_search_name);

				movieName.setTextColor(TEXT_COLOR);
				movieName.setTextSize(16);
				movieName.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				movieName.setSingleLine();
				movieName.setEllipsize(TextUtils.TruncateAt.END);
				LinearLayout.LayoutParams movieNameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				itemView.addView(movieName, movieNameParams);

				view = itemView;
			}
			SearchHis info = cHisList.get(i);
			TextView movieName = (TextView)view.findViewById(R.id.hot_search_name);
			movieName.setText(info.getName());

			return view;
		}

		/**
		 * Both helpers change the list in place; callers call notifyDataSetChanged afterwards, as
		 * setHistoryListData and the clear dialog do.
		 */
		private void clear() {
			cHisList.clear();
		}

		private void put(List<SearchHis> list) {
			cHisList.addAll(list);
		}
	}
}
