package com.obnenia.autofm.adapter;

// Reverts the like state after the favourite request has failed.
class CommentSubAdapter$6$2 implements Runnable {

    final CommentSubAdapter$6 outer;

    CommentSubAdapter$6$2(CommentSubAdapter$6 callback) {
        super();
        outer = callback;
    }

    @Override
    public void run() {
        if (outer.val$_action.equals("unfavoriate")) {
            outer.this$0.changeZanNum(true, outer.val$vo);
        } else {
            outer.this$0.changeZanNum(false, outer.val$vo);
        }
    }
}
