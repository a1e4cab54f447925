// Stand-in for the promptlibrary (me.leefeng.promptlibrary): called when a PromptButton is tapped.
package me.leefeng.promptlibrary;

public interface PromptButtonListener {
    void onClick(PromptButton button);
}
