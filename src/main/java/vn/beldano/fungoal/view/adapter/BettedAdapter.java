/*
 * Binds a list of bets to list rows, each showing two opposing users with their stakes and
 * outcomes plus the league, teams, odds and kick-off or score. getView builds a per-row pair of
 * user records from the Betting, fills in the other side's outcome from the current account's
 * result, and may swap the pair so each user sits on the side of the odds they took. It then
 * writes every field of the row, resetting values a recycled row may still carry. The list can be
 * replaced or extended later through notifyListObjectChanged, and row clicks open either a
 * confirmation screen or a user profile.
 */
package vn.beldano.fungoal.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.database.DataStore;
import vn.beldano.fungoal.network.ImageLoader;
import vn.beldano.fungoal.object.Account;
import vn.beldano.fungoal.object.Betting;
import vn.beldano.fungoal.utils.Session;
import vn.beldano.fungoal.utils.StringHelper;
import vn.beldano.fungoal.view.PredictedConfirmActivity;
import vn.beldano.fungoal.view.UserDetailActivity;
import vn.beldano.fungoal.view.gui.RoundedImageView;

public class BettedAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private Activity mActivity;
	/**
	 * Starts empty so getCount is 0 when the constructor receives null; otherwise replaced by the
	 * caller's own list reference.
	 */
	private List<Betting> mListObject = new ArrayList<Betting>();
	private DataStore mDataStore;
	/**
	 * Decides whether tapping a row opens the confirmation screen: only values 2 and 3 do.
	 */
	private int mType;
	/**
	 * Read once at construction and compared against user ids on every bind and click, so a later
	 * account change is not seen by this adapter.
	 */
	private Account mCurrAccount;
	private ImageLoader mImageLoader;

	/**
	 * Keeps the given list itself rather than a copy, so the clear and addAll calls in
	 * notifyListObjectChanged also change the caller's list.
	 */
	public BettedAdapter(Activity _activity, List<Betting> objects, int type) {
		mContext = _activity;
		this.mActivity = _activity;
		mDataStore = DataStore.getInstance();
		mInflater = LayoutInflater.from(_activity);
		mType = type;
		DataStore dataStore = DataStore.getInstance();
		mCurrAccount = dataStore.getAccount();
		mImageLoader = ImageLoader.getInstance(_activity);

		if (objects != null) {
			mListObject = objects;
		}
	}

	/**
	 * A null argument changes nothing and triggers no redraw; any type other than 1 appends the
	 * new bets after the existing ones before the list is redrawn.
	 */
	public void notifyListObjectChanged(List<Betting> objectsChanged, int type) {
		if (objectsChanged != null) {
			// type 1 replaces the current content instead of appending
			if (type == 1) {
				mListObject.clear();
			}
			mListObject.addAll(objectsChanged);
			this.notifyDataSetChanged();
		}
	};

	@Override
	public int getCount() {
		return mListObject.size();
	}

	@Override
	public Object getItem(int position) {
		return mListObject.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Takes the first ten characters, splits them on hyphens and returns the third part, a slash
	 * and the second part. Input shorter than ten characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public String formatDate(String date) {
		// yyyy-mm-dd to dd/mm
		String[] tmp1 = date.substring(0, 10).trim().split("-");

		return new StringBuilder(String.valueOf(tmp1[2])).append("/")
				.append(tmp1[1]).toString();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Object obj = mListObject.get(position);
		ViewHolder holder;
		// Per-row record for one side of a bet, so both sides can be swapped as a unit. result
		// stays 0 when unknown, and creator marks the user who made the bet.
		final class Acc {
			int id = 0, coins;
			String avatar, name;
			int result = 0, resultCoins;
			boolean creator = false;
		}

		// Rows are recycled: view lookups happen only when a new row is inflated and are cached in
		// the tag, and every visible field is reassigned below so no value leaks from an earlier
		// bet.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_listview_row_betted,
					null);

			holder = new ViewHolder();
			holder.tvLeagueName = (TextView) convertView
					.findViewById(R.id.tv_betted_league_name);
			holder.tvBetType = (TextView) convertView
					.findViewById(R.id.tv_betted_type);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_betted_time);
			holder.tvGoals = (TextView) convertView
					.findViewById(R.id.tv_betted_goals);
			holder.imgAvatarLeft = (RoundedImageView) convertView
					.findViewById(R.id.img_betted_user_left);
			holder.imgAvatarRight = (RoundedImageView) convertView
					.findViewById(R.id.img_betted_user_right);
			holder.tvTeam1Name = (TextView) convertView
					.findViewById(R.id.tv_betted_first_team);
			holder.tvTeam2Name = (TextView) convertView
					.findViewById(R.id.tv_betted_second_team);
			holder.tvOddsLeft = (TextView) convertView
					.findViewById(R.id.tv_betted_odds_left);
			holder.tvOddsRight = (TextView) convertView
					.findViewById(R.id.tv_betted_odds_right);
			holder.tvOddsMiddle = (TextView) convertView
					.findViewById(R.id.tv_betted_odds_middle);
			holder.imgDirectionArrow = (ImageView) convertView
					.findViewById(R.id.img_betted_direction_arrow);
			holder.tvCoinsLeft = (TextView) convertView
					.findViewById(R.id.tv_betted_coins_left);
			holder.tvCoinsRight = (TextView) convertView
					.findViewById(R.id.tv_betted_coins_right);
			holder.tvResultCoinsLeft = (TextView) convertView
					.findViewById(R.id.tv_betted_result_coins_left);
			holder.tvResultCoinsRight = (TextView) convertView
					.findViewById(R.id.tv_betted_result_coins_right);
			holder.vwUserLeft = convertView
					.findViewById(R.id.vw_betted_user_left);
			holder.vwUserRight = convertView
					.findViewById(R.id.vw_betted_user_right);
			holder.tvUsernameLeft = (TextView) convertView
					.findViewById(R.id.tv_betted_username_left);
			holder.tvUsernameRight = (TextView) convertView
					.findViewById(R.id.tv_betted_username_right);
			holder.tvInvitationTime = (TextView) convertView
					.findViewById(R.id.tv_betted_invitation_time);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (obj instanceof Betting) {
			final Betting betting = (Betting) obj;
			Acc userLeft = new Acc(), userRight = new Acc();

			// For sorting left/right-side user:
			userLeft.id = betting.getUserId1();
			userLeft.name = betting.getUserName1();
			userLeft.avatar = betting.getAvatar1();
			// Stakes and payouts arrive as strings; a non-numeric value throws
			// NumberFormatException and the row fails to bind.
			userLeft.coins = Integer.parseInt(betting.getMoney1());
			userLeft.resultCoins = Integer.parseInt(betting.getResultMoney1());
			userLeft.creator = betting.created_by == userLeft.id;

			userRight.id = betting.getUserId2();
			userRight.name = betting.getUserName2();
			userRight.avatar = betting.getAvatar2();
			userRight.coins = Integer.parseInt(betting.getMoney2());
			userRight.resultCoins = Integer.parseInt(betting.getResultMoney2());
			userRight.creator = betting.created_by == userRight.id;

			// Only the current account's side receives the bet's result. If the account is neither
			// user, both results stay 0 and the next block leaves them there, so no outcome line
			// is shown.
			if (userLeft.id == mCurrAccount.getId()) {
				userLeft.result = betting.getResult();
			} else if (userRight.id == mCurrAccount.getId()) {
				userRight.result = betting.getResult();
			}

			// Derives the other side's result from the side that holds one: 1 and 2 are
			// opposites, and 3 is copied unchanged.
			if (userLeft.result == 2) {
				userRight.result = 1;
			} else if (userLeft.result == 1) {
				userRight.result = 2;
			} else if (userLeft.result == 3) {
				userRight.result = 3;
			} else if (userRight.result == 2) {
				userLeft.result = 1;
			} else if (userRight.result == 1) {
				userLeft.result = 2;
			} else if (userRight.result == 3) {
				userLeft.result = 3;
			}

			// When at least one user is present, a zero stake becomes -1. Below, that marks the
			// side as waiting: it shows the waiting text and a grey avatar instead of a coin
			// amount.
			if (userLeft.id != 0 || userRight.id != 0) {
				userLeft.coins = userLeft.coins == 0 ? -1 : userLeft.coins;
				userRight.coins = userRight.coins == 0 ? -1 : userRight.coins;
			}

			// Swaps the two records when odds index 1 is 2, or when it is 0 and index 2 is 1. This
			// runs after the results are derived, so outcome, stake and creator flag move with
			// each user.
			if (betting.getOddsIndex1() == 2
					|| (betting.getOddsIndex1() == 0 && betting.getOddsIndex2() == 1)) {
				Acc userTmp = userLeft;
				userLeft = userRight;
				userRight = userTmp;
			}

			// Hidden here and shown again only inside the per-side blocks, because a recycled row
			// may still have them visible.
			holder.tvUsernameLeft.setVisibility(View.GONE);
			holder.tvUsernameRight.setVisibility(View.GONE);

			holder.tvLeagueName.setText(betting.getLeagueName());
			holder.tvBetType
					.setText(mContext.getString(betting.bet_type == 2 ? R.string.asian_betting
							: R.string.over_under_betting));

			holder.tvTeam1Name.setText(betting.getTeamName1());
			holder.tvTeam2Name.setText(betting.getTeamName2());

			// A timed-out match shows the date in tvGoals and the score in tvTime in bold at size
			// 18. Otherwise tvTime holds the date in normal 14 and tvGoals shows the kick-off time
			// or the score. Both branches set typeface and size because the view may be reused.
			if (betting.getMatchTimeout() == 1) {
				holder.tvGoals.setText(betting.getFormatedDate());
				holder.tvTime.setText(betting.getGoal1() + " - "
						+ betting.getGoal2()); // "1 - 0"
				holder.tvTime.setTypeface(null, Typeface.BOLD);
				holder.tvTime.setTextSize(18);
			} else {
				holder.tvTime.setText(betting.getFormatedDate());

				holder.tvTime.setTypeface(null, Typeface.NORMAL);
				holder.tvTime.setTextSize(14);

				if (betting.isUpcoming()) {
					holder.tvGoals.setText(betting.getFormatedTime());
				} else {
					holder.tvGoals.setText(betting.getGoal1() + " - "
							+ betting.getGoal2()); // "1 - 0"
				}
			}

			// Bet type 2 builds the middle label from four parsed odds values through formatTyle.
			// Any other type uses the over/under pair, and a parse failure throws
			// NumberFormatException.
			String oddsYM;
			if (betting.bet_type == 2) {
				holder.tvOddsLeft.setText(betting.getAsia_odds_1());
				holder.tvOddsRight.setText(betting.getAsia_odds_2());

				float x = Float.valueOf(betting.getAsia_odds_x());
				float y = Float.valueOf(betting.getAsia_odds_y());
				float m = Float.valueOf(betting.getAsia_odds_m());
				float n = Float.valueOf(betting.getAsia_odds_n());

				oddsYM = mDataStore.formatTyle(x, y, m, n, 0);
			} else {
				holder.tvOddsLeft.setText(betting.asia_over);
				holder.tvOddsRight.setText(betting.asia_under);
				// When y is zero only x is shown; otherwise both are joined by a space, e.g. x 2
				// and y 2.5 give their two formatted values with a single space between them.
				if (Float.parseFloat(betting.asia_ou_y) != 0) {
					oddsYM = new StringBuilder(String.valueOf(mDataStore
							.formatString(Float
									.parseFloat(betting.asia_ou_x)))).append(" ")
							.append(mDataStore.formatString(Float
									.parseFloat(betting.asia_ou_y)))
							.toString();
				} else {
					oddsYM = mDataStore.formatString(Float
							.parseFloat(betting.asia_ou_x));
				}
			}
			holder.tvOddsMiddle.setText(oddsYM);

			// Both user blocks start hidden; a side is shown only when its id is non-zero, so a
			// one-sided bet shows a single user.
			holder.vwUserLeft.setVisibility(View.GONE);
			holder.vwUserRight.setVisibility(View.GONE);

			if (userLeft.id != 0) {
				holder.vwUserLeft.setVisibility(View.VISIBLE);

				holder.imgAvatarLeft.setContentDescription(userLeft.name);
				mImageLoader.DisplayImage(userLeft.avatar, mActivity,
						holder.imgAvatarLeft, R.drawable.default_avatar);
				// A non-negative stake is formatted with the coins string, while -1 set earlier
				// shows the waiting text.
				holder.tvCoinsLeft
						.setText(userLeft.coins >= 0 ? String
								.format(mContext.getString(R.string.x_coins),
										StringHelper.formatNumber(userLeft.coins))
								: mContext.getString(R.string.waiting));

				// The filter is cleared explicitly in the other case, because a recycled avatar
				// may still be greyed from a previous row.
				if (userLeft.coins < 0) {
					setGrayScale(holder.imgAvatarLeft);
				} else {
					holder.imgAvatarLeft.setColorFilter(null);
				}

				// Result 1 gives an up arrow in green and 2 a down arrow in red. Any other value,
				// including 3, keeps grey text with no arrow.
				Drawable arrow = null;
				int textColor = mContext.getResources().getColor(
						R.color.app_text_color_grey);
				if (userLeft.result == 1) {
					arrow = mContext.getResources().getDrawable(
							R.drawable.ic_arrow_up);
					textColor = mContext.getResources().getColor(
							R.color.app_text_color_green);
				} else if (userLeft.result == 2) {
					arrow = mContext.getResources().getDrawable(
							R.drawable.ic_arrow_down);
					textColor = mContext.getResources().getColor(
							R.color.app_text_color_red);
				}
				// Result 0 hides the payout line, so it appears only once an outcome is known for
				// this side.
				holder.tvResultCoinsLeft.setVisibility(userLeft.result == 0 ? View.GONE
						: View.VISIBLE);
				holder.tvResultCoinsLeft.setCompoundDrawablesWithIntrinsicBounds(null, null,
						arrow, null);
				holder.tvResultCoinsLeft.setTextColor(textColor);
				holder.tvResultCoinsLeft
						.setText(String.format(
								mContext.getString(R.string.x_coins),
								StringHelper.formatNumber(userLeft.resultCoins)));

				// The name label is shown only for the other user, never for the current account.
				holder.tvUsernameLeft
						.setVisibility(userLeft.id != mCurrAccount.getId() ? View.VISIBLE
								: View.GONE);
				holder.tvUsernameLeft.setText(userLeft.name);
			}
			if (userRight.id != 0) {
				holder.vwUserRight.setVisibility(View.VISIBLE);

				holder.imgAvatarRight.setContentDescription(userRight.name);
				mImageLoader.DisplayImage(userRight.avatar, mActivity,
						holder.imgAvatarRight, R.drawable.default_avatar);
				holder.tvCoinsRight.setText(userRight.coins >= 0 ? String
						.format(mContext.getString(R.string.x_coins),
								StringHelper.formatNumber(userRight.coins))
						: mContext.getString(R.string.waiting));

				if (userRight.coins < 0) {
					setGrayScale(holder.imgAvatarRight);
				} else {
					holder.imgAvatarRight.setColorFilter(null);
				}

				Drawable arrow = null;
				int textColor = mContext.getResources().getColor(
						R.color.app_text_color_grey);
				if (userRight.result == 1) {
					arrow = mContext.getResources().getDrawable(
							R.drawable.ic_arrow_up);
					textColor = mContext.getResources().getColor(
							R.color.app_text_color_green);
				} else if (userRight.result == 2) {
					arrow = mContext.getResources().getDrawable(
							R.drawable.ic_arrow_down);
					textColor = mContext.getResources().getColor(
							R.color.app_text_color_red);
				}
				holder.tvResultCoinsRight
						.setVisibility(userRight.result == 0 ? View.GONE
								: View.VISIBLE);
				holder.tvResultCoinsRight.setCompoundDrawablesWithIntrinsicBounds(null, null,
						arrow, null);
				holder.tvResultCoinsRight.setTextColor(textColor);
				holder.tvResultCoinsRight
						.setText(String.format(
								mContext.getString(R.string.x_coins),
								StringHelper.formatNumber(userRight.resultCoins)));

				holder.tvUsernameRight
						.setVisibility(userRight.id != mCurrAccount.getId() ? View.VISIBLE
								: View.GONE);
				holder.tvUsernameRight.setText(userRight.name);
			}

			holder.tvInvitationTime.setText(StringHelper
					.getHumanReadableDate(betting.getCreated()));

			// Shown only when both users are present: it points right when the left-side user
			// created the bet and left otherwise.
			if (userLeft.id != 0 && userRight.id != 0) {
				holder.imgDirectionArrow.setVisibility(View.VISIBLE);
				if (userLeft.creator) {
					holder.imgDirectionArrow
							.setImageResource(R.drawable.ic_arrow_right);
				} else {
					holder.imgDirectionArrow
							.setImageResource(R.drawable.ic_arrow_left);
				}
			} else {
				holder.imgDirectionArrow.setVisibility(View.GONE);
			}

			// Rows with other mType values get a listener that does nothing. The bet is handed to
			// the next screen through Session, with this adapter as the owner, rather than as an
			// intent extra.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mType == 2 || mType == 3) {
						Bundle bundle = new Bundle();
						Session.putSharedObject(bundle, BettedAdapter.this,
								betting);
						Intent intent = new Intent(mContext,
								PredictedConfirmActivity.class).putExtras(
								bundle);
						mContext.startActivity(intent);
					}
				}
			});

			// userLeft and userRight are reassigned by the swap, so anonymous listeners cannot
			// capture them; these final copies hold the records after any swap.
			final Acc userOnTheLeftSide = userLeft, userOnTheRightSide = userRight;

			holder.imgAvatarLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the current account's own avatar does nothing; any other user opens
					// the profile screen with id, name and avatar as extras.
					if (userOnTheLeftSide.id != mCurrAccount.getId()) {
						Intent inUser = new Intent(mContext,
								UserDetailActivity.class);
						inUser.putExtra("user_id",
								userOnTheLeftSide.id);
						inUser.putExtra("user_name",
								userOnTheLeftSide.name);
						inUser.putExtra("user_avatar",
								userOnTheLeftSide.avatar);

						mContext.startActivity(inUser);
					}
				}
			});
			holder.imgAvatarRight
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (userOnTheRightSide.id != mCurrAccount.getId()) {
								Intent inUser = new Intent(mContext,
										UserDetailActivity.class);
								inUser.putExtra("user_id",
										userOnTheRightSide.id);
								inUser.putExtra("user_name",
										userOnTheRightSide.name);
								inUser.putExtra("user_avatar",
										userOnTheRightSide.avatar);

								mContext.startActivity(inUser);
							}
						}
					});
		}
		return convertView;
	}

	/**
	 * Setting saturation to 0 removes all colour, so the image is drawn in shades of grey; it is
	 * used for sides still waiting on a stake.
	 */
	public static void setGrayScale(ImageView v) {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);

		ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
		v.setColorFilter(cf);
	}

	/**
	 * Holds the views found once per inflated row, stored as the row's tag and reused on every
	 * later bind.
	 */
	class ViewHolder {
		TextView tvTeam1Name, tvTeam2Name, tvBetType, tvOddsLeft,
				tvOddsMiddle, tvOddsRight, tvCoinsLeft, tvCoinsRight,
				tvInvitationTime, tvTime, tvLeagueName, tvGoals,
				tvResultCoinsLeft, tvResultCoinsRight, tvUsernameLeft,
				tvUsernameRight;
		RoundedImageView imgAvatarLeft, imgAvatarRight;
		ImageView imgDirectionArrow;
		View vwUserLeft, vwUserRight;
	}
}
