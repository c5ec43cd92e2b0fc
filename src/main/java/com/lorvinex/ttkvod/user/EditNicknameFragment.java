/*
 * Fragment for changing a nickname. It is prefilled with the old name from its arguments, and its
 * input strips spaces and one range of emoji and is capped at 10 characters. Submit validates the
 * trimmed text: an unchanged name just finishes the host activity, and a new one goes to the host
 * through OnEditNicknameListener. The host sets the listener by implementing the interface, and it
 * is taken in onAttach and cleared in onDetach.
 */
package com.lorvinex.ttkvod.user;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qpstv.app.R;
import com.lorvinex.basefragment.BaseFragment;

public class EditNicknameFragment extends BaseFragment {

    private static final String TAG = "EditNicknameFragment";

    private String mOldNickname;

    private OnEditNicknameListener mEditNicknameListener;

    @BindView(R.id.et_nickname)
    EditText mInputNickname;
    @BindView(R.id.btn_submit)
    Button mSubmitBtn;


    /**
     * Stores the name under "nickname" in the arguments, which onCreate reads back.
     */
    public static EditNicknameFragment newInstance(String nickname) {
        EditNicknameFragment fragment = new EditNicknameFragment();
        Bundle args = new Bundle();
        args.putString("nickname", nickname);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the old name is ""; a missing key gives null. Both skip the prefill
        // because of the isEmpty check.
        mOldNickname = getArguments() == null ? "" : getArguments().getString("nickname");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_edit_nickname;
    }

    @Override
    protected void initialize() {

    }

    @Override
    protected void initView() {
        ButterKnife.bind(this, fragmentView);
        // Filters run in order: spaces removed, then emoji, then LengthFilter caps the field at 10
        // UTF-16 characters.
        mInputNickname.setFilters(new InputFilter[]{new BlankInputFilter(),new EmojiInputFilter(),new InputFilter.LengthFilter(10)});
        if(!TextUtils.isEmpty(mOldNickname)){
            mInputNickname.setText(mOldNickname);
        }
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickname = mInputNickname.getText().toString().trim();
                if (TextUtils.isEmpty(nickname)) {
                    baseActivity.showMsg("请输入要修改的昵称");
                } else if (nickname.length() < getResources().getInteger(R.integer.nickname_min_length)) {
                    baseActivity.showMsg("昵称至少大于" + getResources().getInteger(R.integer.nickname_min_length) + "个文字或字符");
                } else if (nickname.equals(mOldNickname)) {
                    getActivity().finish();
                } else {
                    // The listener is null if the host does not implement the interface, and then
                    // a valid new name does nothing.
                    if (mEditNicknameListener != null) {
                        mEditNicknameListener.onEditNickname(nickname);
                    }
                }
            }
        });
    }

    /**
     * Changes only clickability, not the enabled state or look of the button.
     */
    public void setConfirmBtnEnable(boolean enable){
        mSubmitBtn.setClickable(enable);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface is only logged, and the listener stays
        // null.
        try {
            mEditNicknameListener = (OnEditNicknameListener) activity;
        } catch (ClassCastException e) {
            Log.e(TAG, activity.toString()
                    + " must implement OnFragmentInteractionListener", e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mEditNicknameListener = null;
    }

    public interface OnEditNicknameListener {
        void onEditNickname(String nickname);
    }

    /**
     * Drops code points U+1F600 to U+1F64F. Such a character is a surrogate pair, so the index
     * skips its second half, e.g. "a😀b" (4 chars) becomes "ab". It scans the whole source, not
     * just start..end.
     */
    public static class EmojiInputFilter implements InputFilter{

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Sized to the source because output can only shrink; index is the count of chars
            // kept.
            char[] res = new char[source.length()];
            int index = 0;
            if (source.length() < 1)
                return null;
            for (int i = 0; i < source.length(); i++) {
                int codePoint = Character.codePointAt(source, i);
                if (isEmojiCharacter(codePoint))
                    i += Character.charCount(codePoint) - 1;
                else
                    res[index++] = source.charAt(i);
            }
            return new String(res, 0, index);
        }

        private boolean isEmojiCharacter(int codePoint) {
            return codePoint >= 0x1F600 && codePoint <= 0x1F64F;
        }
    }

    /**
     * Removes only the ASCII space ' '; tabs and other whitespace pass through.
     */
    public static class BlankInputFilter implements InputFilter{

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder builder = new StringBuilder();
            // An empty source returns null, which keeps the input unchanged.
            if (source.length() < 1)
                return null;
            for (int i = 0; i < source.length(); i++) {
                if (source.charAt(i) != ' ')
                    builder.append(source.charAt(i));
            }
            // Input made only of spaces yields "", so nothing is inserted.
            String result = builder.length() < 1 ? "" : builder.toString();
            return result;
        }

    }

}
