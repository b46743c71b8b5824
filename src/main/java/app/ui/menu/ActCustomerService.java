/*
 * Presents a scripted help chat and a picker of support channels. loadMessages rebuilds the shared
 * messages list from a greeting plus one bubble per faqAnswers key, and ChatAdapter renders each
 * message in a left or right bubble according to its type. Tapping a question bubble appends the
 * question and its canned answer to the same list and scrolls to the end. Pull-to-refresh calls
 * loadMessages again, which discards the whole conversation. The servers button opens
 * ServersDialog, which lists a fixed set of channels.
 */
package app.ui.menu;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.helper.PriceGoodAdapter;
import app.base.BaseTitleActivity;
import app.adapter.BaseRecyclerAdapter;
import app.adapter.RecyclerViewHolder;
import app.model.GoodsBase;
import app.view.KmRefreshLayout;
import app.view.RefreshListener;

import butterknife.BindView;
import butterknife.OnClick;

import com.chaojiguanjia666.R;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActCustomerService extends BaseTitleActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.act_m_customer_service;
    }

    @BindView(R.id.customer_server_icon)
    ImageView vServerIcon;
    @BindView(R.id.customer_server_name)
    TextView vServerName;
    @BindView(R.id.customer_server_desc)
    TextView vServerDesc;
    @BindView(R.id.customer_chat_refresh)
    KmRefreshLayout vRefresh;
    @BindView(R.id.customer_chat_list)
    RecyclerView vList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("客服");

        // The adapter and the activity share the same messages list, so changes made through
        // loadMessages or onClick are what the adapter shows after setData.
        vList.setAdapter(new ChatAdapter(messages));
        vRefresh.setOnRefreshLoadMoreListener(new RefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // The refresh is finished right after the synchronous reload, so the spinner shows
                // only briefly.
                loadMessages();
                vRefresh.finishRefresh();
            }
        });

        loadMessages();
    }

    List<ChatMessage> messages = new ArrayList<>();

    /**
     * type 2 is drawn as a left bubble and is the only type that reacts to taps; type 1 is drawn
     * as a right bubble and is used for the echoed question.
     */
    static class ChatMessage {
        public int type;
        public String text;
    }

    /**
     * Keys are the tappable questions and values the replies. HashMap iteration order is
     * unspecified, so the question bubbles may appear in any order.
     */
    static Map<String, String> faqAnswers = new HashMap<String, String>() {{
        put("金融的基本知识是什么？", "本功能即将开放");
        put("如何申请退款？", "本功能即将开放");
        put("如何购买会员？", "本功能即将开放");
        put("何时发货？", "本功能即将开放");
    }};

    void loadMessages() {
        // Clearing first means each call starts the chat over from the greeting rather than adding
        // to it.
        messages.clear();

        messages.add(new ChatMessage() {{
            this.type = 2;
            this.text = "亲，小包猜你想咨询以下问题";
        }});
        for (String faq : faqAnswers.keySet())
            messages.add(new ChatMessage() {{
                this.type = 2;
                this.text = faq;
            }});

        ((ChatAdapter) vList.getAdapter()).setData(messages);
    }

    class ChatAdapter extends BaseRecyclerAdapter<ChatMessage> {

        public ChatAdapter(List<ChatMessage> data) {
            super(data);
        }

        @Override
        public int getItemViewType(int position) {
            ChatMessage msg = getItem(position);
            // When no item exists at position, the base class decides the view type.
            return msg != null ? msg.type : super.getItemViewType(position);
        }

        @Override
        public RecyclerViewHolder createItemHolder(ViewGroup parent, int viewType) {
            int layout_id = 0;
            switch (viewType) {
                case 2:
                    layout_id = R.layout.item_customer_chat_left;
                    break;

                case 1:
                    layout_id = R.layout.item_customer_chat_right;
                    break;
            }
            RecyclerViewHolder holder = new RecyclerViewHolder(getLayoutInflater().inflate(layout_id, parent, false));
            // Every bubble gets the listener, including type 1 bubbles; onClick ignores those and
            // also ignores type 2 text that is not a key in faqAnswers, such as the greeting or an
            // answer.
            holder.setOnClickListener(R.id.item_chat_content, this);
            return holder;
        }

        @Override
        protected void bindItem(RecyclerViewHolder holder, ChatMessage item) {
            holder.setText(R.id.item_chat_text, item.text);
        }

        @Override
        public void onClick(View view, int position) {
            ChatMessage msg = getItem(position);
            final int type = msg.type;
            if (type == 2) {
                final String question = msg.text;
                // The answer is found by the bubble's exact text, so only the question bubbles
                // match a key. Tapping the same question twice appends the pair twice.
                final String answer = faqAnswers.get(question);
                if (answer != null) {
                    messages.add(new ChatMessage() {{
                        this.type = 1;
                        this.text = question;
                    }});
                    messages.add(new ChatMessage() {{
                        this.type = 2;
                        this.text = answer;
                    }});
                    ((ChatAdapter) vList.getAdapter()).setData(messages);
                    // The list now ends with the new answer, so with 5 messages before the tap it
                    // scrolls to index 6.
                    vList.scrollToPosition(messages.size() - 1);
                }
            }
        }
    }

    @OnClick(R.id.customer_servers)
    void click_servers() {
        new ServersDialog(getContext()).show();
    }

    static class ServersDialog extends Dialog implements View.OnClickListener {
        /**
         * Each entry's sort field holds a mipmap resource id, which bindItem passes to setImage
         * together with image.
         */
        static final List<GoodsBase> SERVERS = new ArrayList<GoodsBase>() {{
            add(new GoodsBase() {{
                this.sort = R.mipmap.customer_server_01;
                this.name = "信用卡客服";
                this.link = "chat/54346";
            }});
            add(new GoodsBase() {{
                this.sort = R.mipmap.customer_server_02;
                this.name = "积分客服";
                this.link = "chat/68271";
            }});
            add(new GoodsBase() {{
                this.sort = R.mipmap.customer_server_03;
                this.name = "精养客服";
                this.link = "chat/46861";
            }});
            add(new GoodsBase() {{
                this.sort = R.mipmap.customer_server_04;
                this.name = "车险客服";
                this.link = "chat/68245";
            }});
            add(new GoodsBase() {{
                this.sort = R.mipmap.customer_server_05;
                this.name = "MPOS客服";
                this.link = "chat/10611";
            }});
        }};

        public ServersDialog(Context context) {
            super(context);
            // The dialog cannot be cancelled, so the back key and outside taps do not close it;
            // only the close view's click does.
            setCancelable(false);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (getWindow() != null) {
                // A transparent window background lets the layout's own background show without
                // the default dialog frame behind it.
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            setContentView(R.layout.act_m_customer_servers);
            findViewById(R.id.customer_servers_close).setOnClickListener(this);

            RecyclerView vList = (RecyclerView) findViewById(R.id.customer_servers_list);
            vList.setAdapter(new PriceGoodAdapter<GoodsBase>(R.layout.item_customer_server, SERVERS) {
                @Override
                protected void bindItem(RecyclerViewHolder holder, GoodsBase item) {
                    holder.setText(R.id.item_server_name, item.name);
                    holder.setImage(R.id.item_server_icon, item.image, item.sort);
                }
            });
        }

        @Override
        public void onClick(View view) {
            // The close view is the only view registered with this listener, so every click here
            // closes the dialog.
            dismiss();
        }

    }
}
