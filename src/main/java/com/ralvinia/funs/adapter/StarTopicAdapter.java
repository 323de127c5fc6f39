/*
 * Binds a list of topic maps to ListView rows that use one of three layouts. getItemViewType picks
 * the layout from each map's type and image_vote values. getView inflates that layout only when no
 * recycled row is given, caches its child views in the matching holder kept as the view's tag,
 * then fills the views from the map's fields. Picture rows parse short_cut into up to three image
 * URLs and an excerpt, and vote rows parse the comma-separated item_desc, item_count and image
 * strings into up to three entries with percentages. The list given to the constructor or to
 * refreshData is held by reference, and addNewData appends to it.
 */
package com.ralvinia.funs.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.common.image.ImageUtils;
import com.ralvinia.funs.common.util.ScreenUtil;
import com.ralvinia.funs.common.util.StringUtils;
import com.ralvinia.funs.pulltorefresh.MyListViewNoTouch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StarTopicAdapter extends BaseAdapter
{
    /**
     * Created once from the constructor's context and reused for every row that has to be
     * inflated.
     */
    private final LayoutInflater listContainer;
    /**
     * Each map is one row; getView reads type, title, reply_count, totalMoney, short_cut,
     * item_desc, item_count, image and vote_finished_flag from it.
     */
    private ArrayList<Map<String, Object>> listItems;
    /**
     * Must be an Activity when rows are bound, because image loading casts it to one.
     */
    private final Context context;

    public StarTopicAdapter(Context context, ArrayList<Map<String, Object>> data)
    {
        this.context = context;
        listContainer = LayoutInflater.from(context);
        listItems = data;
    }

    //添加新数据
    public void addNewData(ArrayList<Map<String, Object>> data)
    {
        // Appends to the same list object that was passed in earlier, so the caller's list grows
        // too; notifyDataSetChanged then makes the ListView rebind its rows.
        listItems.addAll(data);
        notifyDataSetChanged();
    }

    //刷新现有数据
    public void refreshData(ArrayList<Map<String, Object>> data)
    {
        // Swaps in the new list by reference, and later addNewData calls append to this one.
        listItems = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position)
    {
        // A type of 0 or 1 gives the picture layout (0). Any other type is a vote split by
        // image_vote: 0 gives the text-vote layout (1) and any other value the picture-vote layout
        // (2). For example, type 2 with image_vote 1 yields 2.
        if (StringUtils.toInt(listItems.get(position).get("type")) == 1 || StringUtils.toInt(listItems.get(position).get("type")) == 0)
        {
            return 0;
        }
        else
        {
            if (StringUtils.toInt(listItems.get(position).get("image_vote")) == 0)
            {
                return 1;
            }
            else
            {
                return 2;
            }
        }
    }

    @Override
    public int getViewTypeCount()
    {
        // Must equal the number of values getItemViewType returns (0, 1, 2). The ListView keeps
        // one recycle pool per type and passes back only a convertView of the same type, which is
        // what lets the tag casts in getView hold.
        return 3;
    }

    @Override
    public int getCount()
    {
        return listItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the position itself, so a row's id shifts when items are inserted before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        viewHolder1 holder1 = null;
        viewHolder2 holder2 = null;
        viewHolder3 holder3 = null;

        Map map = listItems.get(position);
        int type = getItemViewType(position);

        // A null convertView means no recycled row of this type is available. The layout is then
        // inflated and its children are looked up once into a holder; otherwise the holder is read
        // back from the tag.
        if (convertView == null)
        {
            switch (type)
            {
                case 0:
                {
                    convertView = listContainer.inflate(R.layout.adapter_invitation_star, null);
                    holder1 = new viewHolder1();
                    holder1.tv_replyNum = (TextView) convertView.findViewById(R.id.replyNum);
                    holder1.tv_rewardCount = (TextView) convertView.findViewById(R.id.rewardCount);
                    holder1.tv_text = (TextView) convertView.findViewById(R.id.text);
                    holder1.tv_text2 = (TextView) convertView.findViewById(R.id.text2);
                    ImageView iv_pic1 = (ImageView) convertView.findViewById(R.id.pic1);
                    ImageView iv_pic2 = (ImageView) convertView.findViewById(R.id.pic2);
                    ImageView iv_pic3 = (ImageView) convertView.findViewById(R.id.pic3);
                    holder1.iv_pic = new ArrayList<>();
                    holder1.iv_pic.add(iv_pic1);
                    holder1.iv_pic.add(iv_pic2);
                    holder1.iv_pic.add(iv_pic3);
                    // Each of the three thumbnails gets a square side of one third of the screen
                    // width less 62dp. On a 1080px screen at density 3 this is (1080 - 186) / 3 =
                    // 298px, and the integer division drops any remainder.
                    int width = (ScreenUtil.getScreenW() - ScreenUtil.dp2px(62.0F)) / 3;
                    for (int i = 0; i < holder1.iv_pic.size(); i++)
                    {
                        // The cast requires each picture's parent in the layout to be a
                        // LinearLayout, and setLayoutParams is called again so the changed size is
                        // applied.
                        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder1.iv_pic.get(i).getLayoutParams();
                        linearParams.height = width;
                        linearParams.width = width;
                        holder1.iv_pic.get(i).setLayoutParams(linearParams);
                    }
                    holder1.LL_picList = (LinearLayout) convertView.findViewById(R.id.picList);
                    convertView.setTag(holder1);
                    break;
                }
                case 1:
                {
                    convertView = listContainer.inflate(R.layout.adapter_vote_star, null);
                    holder2 = new viewHolder2();
                    holder2.tv_replyNum = (TextView) convertView.findViewById(R.id.replyNum);
                    holder2.tv_rewardCount = (TextView) convertView.findViewById(R.id.rewardCount);
                    holder2.tv_text = (TextView) convertView.findViewById(R.id.text);
                    holder2.tv_text2 = (TextView) convertView.findViewById(R.id.text2);
                    holder2.mlv_voteList = (MyListViewNoTouch) convertView.findViewById(R.id.voteList);
                    holder2.tv_info = (TextView) convertView.findViewById(R.id.info);
                    holder2.stateBg = (ImageView) convertView.findViewById(R.id.state_bg);
                    holder2.stateMark = (ImageView) convertView.findViewById(R.id.state_mark);
                    convertView.setTag(holder2);
                    break;
                }
                case 2:
                {
                    convertView = listContainer.inflate(R.layout.adapter_vote_pic_star, null);
                    holder3 = new viewHolder3();
                    holder3.tv_replyNum = (TextView) convertView.findViewById(R.id.replyNum);
                    holder3.tv_rewardCount = (TextView) convertView.findViewById(R.id.rewardCount);
                    holder3.tv_text = (TextView) convertView.findViewById(R.id.text);
                    holder3.tv_text2 = (TextView) convertView.findViewById(R.id.text2);
                    holder3.ll_voteList = (LinearLayout) convertView.findViewById(R.id.voteList);
                    holder3.tv_info = (TextView) convertView.findViewById(R.id.info);
                    holder3.rl_vote = new ArrayList<>();
                    holder3.rl_vote.add((RelativeLayout) convertView.findViewById(R.id.vote1));
                    holder3.rl_vote.add((RelativeLayout) convertView.findViewById(R.id.vote2));
                    holder3.rl_vote.add((RelativeLayout) convertView.findViewById(R.id.vote3));
                    // Uses the same square sizing as the picture row but takes 64dp off, and sizes
                    // the three vote cells rather than the images inside them.
                    int width = (ScreenUtil.getScreenW() - ScreenUtil.dp2px(64.0F)) / 3;
                    for (int i = 0; i < holder3.rl_vote.size(); i++)
                    {
                        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder3.rl_vote.get(i).getLayoutParams();
                        linearParams.height = width;
                        linearParams.width = width;
                        holder3.rl_vote.get(i).setLayoutParams(linearParams);
                    }
                    holder3.iv_votePic = new ArrayList<>();
                    holder3.iv_votePic.add((ImageView) convertView.findViewById(R.id.votePic1));
                    holder3.iv_votePic.add((ImageView) convertView.findViewById(R.id.votePic2));
                    holder3.iv_votePic.add((ImageView) convertView.findViewById(R.id.votePic3));
                    holder3.tv_voteText = new ArrayList<>();
                    holder3.tv_voteText.add((TextView) convertView.findViewById(R.id.voteText1));
                    holder3.tv_voteText.add((TextView) convertView.findViewById(R.id.voteText2));
                    holder3.tv_voteText.add((TextView) convertView.findViewById(R.id.voteText3));
                    holder3.stateBg = (ImageView) convertView.findViewById(R.id.state_bg);
                    holder3.stateMark = (ImageView) convertView.findViewById(R.id.state_mark);
                    convertView.setTag(holder3);
                    break;
                }
            }
        }
        else
        {
            switch (type)
            {
                case 0:
                {
                    holder1 = (viewHolder1) convertView.getTag();
                    break;
                }
                case 1:
                {
                    holder2 = (viewHolder2) convertView.getTag();
                    break;
                }
                case 2:
                {
                    holder3 = (viewHolder3) convertView.getTag();
                    break;
                }
            }
        }

        // Binding runs on every call, for new and recycled rows alike, so the values written here
        // overwrite those of the item the row showed before.
        switch (type)
        {
            case 0:
            {
                holder1.tv_replyNum.setText(map.get("reply_count").toString());
                holder1.tv_text.setText(map.get("title").toString());
                // totalMoney may be absent. The reward text is then cleared, so a recycled row
                // does not keep an earlier value.
                holder1.tv_rewardCount.setText(map.get("totalMoney") == null ? "" : map.get("totalMoney").toString());
                // An empty short_cut hides both the picture strip and the excerpt. short_cut must
                // be present, because toString is called on it.
                if (map.get("short_cut").toString().equals(""))
                {
                    holder1.LL_picList.setVisibility(View.GONE);
                    holder1.tv_text2.setVisibility(View.GONE);
                }
                else
                {
                    holder1.LL_picList.setVisibility(View.VISIBLE);
                    // short_cut holds comma-separated image URLs, optionally followed by the
                    // literal marker $text$ and an excerpt; the marker is escaped because split
                    // takes a regular expression. For "a.jpg,b.jpg$text$hello", shortData is
                    // ["a.jpg,b.jpg", "hello"] and sourceStrArray is ["a.jpg", "b.jpg"].
                    String textMarker = "\\$text\\$";
                    String[] shortData = map.get("short_cut").toString().split(textMarker);
                    String[] sourceStrArray = shortData[0].split(",");
                    // Always walks all three image views. In the example above, pics 1 and 2 load
                    // a.jpg and b.jpg and pic 3 is hidden. URLs past the third are ignored, and an
                    // empty entry, as in "a.jpg,,c.jpg", hides its slot.
                    for (int i = 0; i < 3; i++)
                    {
                        if (i < sourceStrArray.length && !sourceStrArray[i].equals(""))
                        {
                            ImageUtils.downloadImage((Activity) context, sourceStrArray[i], 3, holder1.iv_pic.get(i));
                            holder1.iv_pic.get(i).setVisibility(View.VISIBLE);
                        }
                        else
                            holder1.iv_pic.get(i).setVisibility(View.GONE);
                    }
                    // split drops trailing empty strings, so "a.jpg$text$" yields one element and
                    // the excerpt is hidden rather than shown empty.
                    if (shortData.length > 1)
                    {
                        holder1.tv_text2.setVisibility(View.VISIBLE);
                        holder1.tv_text2.setText(shortData[1]);
                    }
                    else
                        holder1.tv_text2.setVisibility(View.GONE);
                }
                break;
            }
            case 1:
            {
                holder2.tv_replyNum.setText(map.get("reply_count").toString());
                holder2.tv_text.setText(map.get("title").toString());

                // Vote rows use only the excerpt after $text$, and any text before the marker is
                // ignored.
                String textMarker = "\\$text\\$";
                String[] shortData = map.get("short_cut").toString().split(textMarker);
                if (shortData.length > 1)
                {
                    holder2.tv_text2.setVisibility(View.VISIBLE);
                    holder2.tv_text2.setText(shortData[1]);
                }
                else
                    holder2.tv_text2.setVisibility(View.GONE);

                // The count text reports every item in item_desc even though at most three are
                // listed, so five descriptions show a count of five while three rows appear.
                String[] descArray = map.get("item_desc").toString().split(",");
                holder2.tv_info.setText(String.format("共%d个投票项", descArray.length));
                String[] countArray = map.get("item_count").toString().split(",");
                // Each item_count entry must be an integer string, or Integer.parseInt throws
                // NumberFormatException; an empty item_count splits to a single empty string and
                // throws as well.
                int total = 0;
                //总数
                for (int i = 0; i < countArray.length; i++)
                {
                    total += Integer.parseInt(countArray[i]);
                }
                ArrayList<Map<String, Object>> voteList = new ArrayList<>();
                // Builds at most three entries, each with a 1-based index, the description and a
                // pro percentage. With item_count "3,1", total is 4 and the first two entries get
                // 75.0 and 25.0. When total is 0, or a description has no matching count, pro is
                // the Integer 0 rather than a Double.
                for (int i = 0; i < descArray.length && i < 3; i++)
                {
                    Map<String, Object> voteMap = new HashMap<>();
                    voteMap.put("index", (i + 1) + "");
                    voteMap.put("text", descArray[i]);
                    if (total == 0)
                    {
                        voteMap.put("pro", 0);
                    }
                    else
                    {
                        if (i < countArray.length)
                        {
                            voteMap.put("pro", 100.0 * Integer.parseInt(countArray[i]) / total);
                        }
                        else
                            voteMap.put("pro", 0);
                    }
                    voteList.add(voteMap);
                }
                // A new nested adapter is set on every bind, so a recycled row shows this item's
                // votes and not those of the previous item.
                holder2.mlv_voteList.setAdapter(new VoteItemAdapter(context, voteList));

                // A positive vote_finished_flag selects the topic_state_2 and topic_state_3
                // drawables; zero or below selects topic_state_0 and topic_state_1.
                if (StringUtils.toInt(map.get("vote_finished_flag")) > 0)
                {
                    holder2.stateBg.setImageResource(R.drawable.topic_state_2);
                    holder2.stateMark.setImageResource(R.drawable.topic_state_3);
                }
                else
                {
                    holder2.stateBg.setImageResource(R.drawable.topic_state_0);
                    holder2.stateMark.setImageResource(R.drawable.topic_state_1);
                }
                break;
            }
            case 2:
            {
                holder3.tv_replyNum.setText(map.get("reply_count").toString());
                holder3.tv_text.setText(map.get("title").toString());

                String textMarker = "\\$text\\$";
                String[] shortData = map.get("short_cut").toString().split(textMarker);
                if (shortData.length > 1)
                {
                    holder3.tv_text2.setVisibility(View.VISIBLE);
                    holder3.tv_text2.setText(shortData[1]);
                }
                else
                    holder3.tv_text2.setVisibility(View.GONE);


                // image must be present, because toString is called on it. When it is empty, the
                // vote strip is hidden and the info line shows a message in its place.
                if (StringUtils.isEmpty(map.get("image").toString()))
                {
                    holder3.tv_info.setText("投票信息为空");
                    holder3.ll_voteList.setVisibility(View.GONE);
                }
                else
                {
                    holder3.ll_voteList.setVisibility(View.VISIBLE);
                    // The number of comma-separated image URLs sets the item count shown and how
                    // many of the three vote cells are visible.
                    String[] imageArray = map.get("image").toString().split(",");
                    holder3.tv_info.setText(String.format("共%d个投票项", imageArray.length));
                    String[] countArray = map.get("item_count").toString().split(",");

                    int total = 0;
                    for (int i = 0; i < countArray.length; i++)
                    {
                        total += Integer.parseInt(countArray[i]);
                    }
                    // Cell i is shown only when an image exists for it, and the percent is
                    // floored: counts "2,1" give 2票 (66%) and 1票 (33%). When a shown image has no
                    // count, only the 0% text, without a number, is written.
                    for (int i = 0; i < 3; i++)
                    {
                        if (i < imageArray.length)
                        {
                            holder3.rl_vote.get(i).setVisibility(View.VISIBLE);
                            ImageUtils.downloadImage((Activity) context, imageArray[i], 3, holder3.iv_votePic.get(i));

                            if (i < countArray.length)
                            {
                                int percent = (int) Math.floor(100.0 * Integer.parseInt(countArray[i]) / total);
                                holder3.tv_voteText.get(i).setText(countArray[i] + "票" + " (" + percent + "%)");
                            }
                            else
                            {
                                int percent = 0;
                                holder3.tv_voteText.get(i).setText("票" + " (" + percent + "%)");
                            }
                        }
                        else
                        {
                            holder3.rl_vote.get(i).setVisibility(View.GONE);
                        }
                    }
                }

                if (StringUtils.toInt(map.get("vote_finished_flag")) > 0)
                {
                    holder3.stateBg.setImageResource(R.drawable.topic_state_2);
                    holder3.stateMark.setImageResource(R.drawable.topic_state_3);
                }
                else
                {
                    holder3.stateBg.setImageResource(R.drawable.topic_state_0);
                    holder3.stateMark.setImageResource(R.drawable.topic_state_1);
                }
                break;
            }
        }

        return convertView;
    }

    /**
     * Holds the views of a layout-0 row; iv_pic keeps pic1 to pic3 in the same order as the URL
     * indexes.
     */
    static class viewHolder1
    {
        public TextView tv_replyNum;
        public TextView tv_rewardCount;
        public TextView tv_text;
        public TextView tv_text2;
        public List<ImageView> iv_pic;
        public LinearLayout LL_picList;
    }

    /**
     * Holds the views of a layout-1 row; mlv_voteList receives a new adapter on each bind.
     */
    static class viewHolder2
    {
        public TextView tv_replyNum;
        public TextView tv_rewardCount;
        public TextView tv_text;
        public TextView tv_text2;
        public MyListViewNoTouch mlv_voteList;
        public TextView tv_info;
        public ImageView stateBg;
        public ImageView stateMark;
    }

    /**
     * Holds the views of a layout-2 row; rl_vote, iv_votePic and tv_voteText are index-aligned, so
     * entry i of each belongs to vote cell i+1.
     */
    static class viewHolder3
    {
        public TextView tv_replyNum;
        public TextView tv_rewardCount;
        public TextView tv_text;
        public TextView tv_text2;
        public List<RelativeLayout> rl_vote;
        public LinearLayout ll_voteList;
        public List<TextView> tv_voteText;
        public List<ImageView> iv_votePic;
        public TextView tv_info;
        public ImageView stateBg;
        public ImageView stateMark;
    }

}
