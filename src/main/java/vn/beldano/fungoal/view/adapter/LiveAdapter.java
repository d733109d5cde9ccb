/*
 * Shows matches as list rows grouped by league. Incoming lists are reordered so that matches of
 * one league sit together, and the league name appears only at the start of each group. Each row
 * shows the teams, a time or score, a live label and bet icons, with its own styling for hot
 * matches. The type, the optional team and the optional account decide which screen a tap opens,
 * and the match is passed along through Session keyed by this adapter.
 */
package vn.beldano.fungoal.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.object.Match;
import vn.beldano.fungoal.object.Team;
import vn.beldano.fungoal.utils.Session;
import vn.beldano.fungoal.utils.Utils;
import vn.beldano.fungoal.view.LiveDetailActivity;
import vn.beldano.fungoal.view.UpcomingDetailActivity;
import vn.beldano.fungoal.view.holder.PredictedTabHolder;

public class LiveAdapter extends BaseAdapter {

	/**
	 * Row types chosen by the caller. History rows hide the bet icons and ignore taps.
	 */
	public static int TYPE_SCHEDULE = 0;
	public static int TYPE_HISTORY = 1;
	public static int TYPE_11 = 2;
	private List<Match> matches = new ArrayList<Match>();
	private LayoutInflater mInflater;
	int type = TYPE_SCHEDULE;
	private Context mContext;
	private Activity mActivity;
	private Team mTeam;
	private Account mAccount = null;
	private boolean hideLeagueName = false;

	public LiveAdapter(Activity _context, List<Match> matches, int type,
			final Team _team) {
		this(_context, matches, type, _team, false);
	}

	public LiveAdapter(Activity _context, List<Match> matches, int type,
			final Team _team, boolean hideLeagueName) {
		mContext = _context;
		this.mInflater = LayoutInflater.from(_context);
		this.mActivity = _context;
		if (matches != null) {
			// The given list is reordered in place and kept as the adapter's own list, not as a
			// copy.
			this.matches = reorderMatches(matches);
		}
		this.type = type;
		mTeam = _team;
		this.hideLeagueName = hideLeagueName;
	}

	/**
	 * Empties the list without asking for a redraw.
	 */
	public void clearData() {
		this.matches.clear();
	}

	public void setAccount(Account account) {
		this.mAccount = account;
	}

	public void notifyListObjectChanged(List<Match> _matches, int type) {
		if (_matches != null) {
			if (type == 1) {
				matches.clear();
			}
			// Only the new batch is reordered before it is appended, so matches of one league that
			// arrive in separate batches are not brought together.
			matches.addAll(reorderMatches(_matches));
			notifyDataSetChanged();
		}
	}

	/**
	 * Groups matches of the same league by swapping within the given list itself. Whenever the
	 * league at i differs from the one at i + 1, it scans from the end down to i + 2 and swaps
	 * each match of league i into slot i + 1. For leagues [A, B, A]: at i = 0, A differs from B
	 * and j = 2 holds A, so slots 1 and 2 swap to give [A, A, B]; at i = 1 no later slot remains.
	 * Lists of zero or one match come back unchanged.
	 */
	private List<Match> reorderMatches(List<Match> matches) {
		if (matches != null && matches.size() > 1) {
			for (int i = 0; i < matches.size() - 1; i++) {
				if (matches.get(i).getLeague_id() != matches.get(i + 1)
						.getLeague_id()) {
					for (int j = matches.size() - 1; j > 0; j--) {
						if (j <= i + 1) {
							continue;
						} else {
							if (matches.get(i).getLeague_id() == matches.get(j)
									.getLeague_id()) {
								Collections.swap(matches, i + 1, j);
							}
						}
					}
				}
			}
			return matches;
		} else {
			return matches;
		}
	}

	public void notifyListObjectChanged() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.matches.size();
	}

	@Override
	public Match getItem(int position) {
		return this.matches.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final Match match = matches.get(position);
		if (convertView == null) {
			// This a new view we inflate the new layout
			convertView = mInflater.inflate(R.layout.view_listview_row_live,
					null);
			holder = new ViewHolder();
			holder.leaguename = (TextView) convertView
					.findViewById(R.id.txt_league_name);
			holder.live = (TextView) convertView
					.findViewById(R.id.lbl_match_info_live);
			holder.time = (TextView) convertView.findViewById(R.id.txt_time);
			holder.firstTeam = (TextView) convertView
					.findViewById(R.id.txt_first_team);
			holder.firstTeam.setSelected(true);
			holder.secondTeam = (TextView) convertView
					.findViewById(R.id.txt_second_team);
			holder.secondTeam.setSelected(true);
			holder.goals = (TextView) convertView.findViewById(R.id.txt_goals);
			holder.separatorLine = convertView
					.findViewById(R.id.viw_live_sep_line);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.img_listview_row_live_bet_icon);
			holder.iconCheck = (ImageView) convertView
					.findViewById(R.id.img_listview_row_live_bet_icon_check);
			holder.icons = (View) convertView
					.findViewById(R.id.vw_listview_row_live_bet_icons);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every visual property is set in both branches because rows are recycled and may still
		// carry a hot or normal style from an earlier bind. Hot matches get 12 dp of bottom
		// padding, a bold league name that is always shown, the hot text colour and the hot icon.
		if (match.getIsHot() == 1) {
			convertView.setPadding(0, 0, 0,
					(int) Utils.convertDpToPixel(12.0F));
			holder.separatorLine.setVisibility(View.GONE);
			holder.leaguename.setTypeface(null, Typeface.BOLD);
			holder.leaguename.setVisibility(View.VISIBLE);
			holder.firstTeam.setTextColor(mContext.getResources().getColor(
					R.color.hot_match_text_color));
			holder.secondTeam.setTextColor(mContext.getResources().getColor(
					R.color.hot_match_text_color));
			holder.separatorLine.setVisibility(View.GONE);
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(R.drawable.ic_match_04);
		} else {
			convertView.setPadding(0, 0, 0, 0);
			holder.separatorLine.setVisibility(View.GONE);
			holder.leaguename.setTypeface(null, Typeface.NORMAL);
			holder.leaguename.setVisibility(View.VISIBLE);
			holder.firstTeam.setTextColor(mContext.getResources()
					.getColorStateList(R.color.listview_row_text));
			holder.secondTeam.setTextColor(mContext.getResources()
					.getColorStateList(R.color.listview_row_text));
			holder.separatorLine.setVisibility(View.VISIBLE);

			// A normal match hides the league name when the previous match is in the same league
			// and is not hot, so the name appears once per group. A hot predecessor does not
			// count, so the next normal row shows the name again.
			if (position > 0) {
				Match prevMatch = matches.get(position - 1);
				if (match.getLeague_id() == prevMatch.getLeague_id()
						&& prevMatch.getIsHot() == 0) {
					holder.leaguename.setVisibility(View.GONE);
				}
			}

			// The last row never shows a separator. For rows after the second, a next match from
			// another league hides the separator and adds 8 dp of bottom padding to close the
			// group.
			if (position == matches.size() - 1) {
				// If last item
				holder.separatorLine.setVisibility(View.GONE);
			} else if (position > 1) {
				if (matches.get(position + 1).getLeague_id() != match
						.getLeague_id()) {
					holder.separatorLine.setVisibility(View.GONE);
					convertView.setPadding(0, 0, 0,
							(int) Utils.convertDpToPixel(8.0F));
				}
			}

			// INVISIBLE rather than GONE keeps the icon's space in the layout when the match has
			// no game.
			if (match.getHasGame() == 1) {
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setImageResource(R.drawable.ic_match_01);
			} else {
				holder.icon.setVisibility(View.INVISIBLE);
			}
		}

		if (match.isBetted == 1) {
			holder.iconCheck.setVisibility(View.VISIBLE);
		} else
			holder.iconCheck.setVisibility(View.GONE);

		holder.leaguename.setText(match.getLeagueName());
		// hideLeagueName overrides all the grouping and hot rules above because it is applied
		// after them.
		if (hideLeagueName) {
			holder.leaguename.setVisibility(View.GONE);
		}

		// When match_timeout is 1, the two fields swap roles: the goals view shows the date, and
		// the time view shows the score in bold 18 sp text.
		if (match.getMatch_timeout() == 1) {
			holder.goals.setText(match.getFormatedDate());
			holder.time.setText(match.getGoal1() + " - " + match.getGoal2());
			holder.time.setTypeface(null, Typeface.BOLD);
			holder.time.setTextSize(18);

		} else {
			holder.time.setText(match.getFormatedDate());
			holder.time.setTypeface(null, Typeface.NORMAL);
			holder.time.setTextSize(14);
			// Otherwise, upcoming matches show their formatted time under the date, and other
			// matches show the score.
			if (match.isUpcoming()) {
				holder.goals.setText(match.getFormatedTime());
			} else {
				holder.goals.setText(match.getGoal1() + " - "
						+ match.getGoal2());
			}
		}

		// A live match replaces the time text set above with its real match time, so this step
		// must come after the date and score step.
		if (match.getLive() == 1) {
			holder.live.setVisibility(View.VISIBLE);
			holder.live.setText("LIVE");
			holder.live
					.setTextColor(mActivity.getResources().getColor(
							R.color.app_text_color_red));
			holder.time.setText(match.getMatchRealTime());
		} else {
			holder.live.setVisibility(View.GONE);
		}

		holder.firstTeam.setText(match.getName1());
		holder.secondTeam.setText(match.getName2());

		if (type == TYPE_HISTORY) {
			holder.icons.setVisibility(View.GONE);
		} else
			holder.icons.setVisibility(View.VISIBLE);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				Session.putSharedObject(bundle, LiveAdapter.this, match);
				// With a team, a match whose timeout is 0 opens the predicted tab holder, and any
				// other match opens live detail. Without a team or account, type 11 opens upcoming
				// detail with Is11Game set. Otherwise, SelectedActivity is 0 for a timeout-0 match
				// that is not live, and 1 for the rest. With an account, upcoming detail receives
				// it as ObjAccount.
				if (type == TYPE_SCHEDULE || type == TYPE_11) {
					if (mTeam != null) {
						if (match.getMatch_timeout() == 0) {
							mActivity.startActivity(new Intent(mActivity,
									PredictedTabHolder.class).addFlags(
									Intent.FLAG_ACTIVITY_NEW_TASK)
									.putExtras(bundle));
						} else {
							mActivity.startActivity(new Intent(mActivity,
									LiveDetailActivity.class)
									.putExtras(bundle));
						}
					} else {
						if (mAccount == null) {
							if (type == TYPE_11) {
								Intent i = new Intent(mContext,
										UpcomingDetailActivity.class);
								bundle.putBoolean("Is11Game", true);
								i.putExtras(bundle);
								mContext.startActivity(i);
								mActivity.overridePendingTransition(
										R.anim.push_left_in,
										R.anim.push_left_out);
							} else {
								if (match.getMatch_timeout() == 0
										&& match.getLive() != 1) {
									bundle.putInt(
											"SelectedActivity", 0);
									Intent i = new Intent(mContext,
											PredictedTabHolder.class)
											.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									i.putExtras(bundle);
									mContext.startActivity(i);
									mActivity.overridePendingTransition(
											R.anim.push_left_in,
											R.anim.push_left_out);
								} else {
									bundle.putInt(
											"SelectedActivity", 1);
									Intent i = new Intent(mContext,
											PredictedTabHolder.class)
											.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									i.putExtras(bundle);
									mContext.startActivity(i);
								}

							}
						} else {
							Intent i = new Intent(mContext,
									UpcomingDetailActivity.class);
							bundle.putSerializable("ObjAccount", mAccount);
							i.putExtras(bundle);
							mContext.startActivity(i);
							mActivity.overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						}

					}
				} else if (type == TYPE_HISTORY) {
				} else {
					// Any other type opens the predicted tab holder on tab 1, while history rows
					// reach the empty branch above and do nothing.
					bundle.putInt("SelectedActivity", 1);
					Intent i = new Intent(mContext, PredictedTabHolder.class)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtras(bundle);
					mContext.startActivity(i);
				}

			}
		});

		return convertView;
	}

	/**
	 * Holds the views of one row
	 */
	class ViewHolder {
		TextView firstTeam, secondTeam, leaguename, goals, time, live;
		View icons;
		View separatorLine;
		ImageView icon;
		ImageView iconCheck;
	}

}
