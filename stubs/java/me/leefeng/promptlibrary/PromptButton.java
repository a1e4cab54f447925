// Stand-in for the promptlibrary (me.leefeng.promptlibrary): one button of a PromptDialog sheet,
// its text and what it does when tapped (a null listener only closes the sheet).
package me.leefeng.promptlibrary;

public class PromptButton {
    private final String text;
    private final PromptButtonListener listener;

    public PromptButton(String text, PromptButtonListener listener) {
        this.text = text;
        this.listener = listener;
    }

    String getText() {
        return text;
    }

    PromptButtonListener getListener() {
        return listener;
    }
}
