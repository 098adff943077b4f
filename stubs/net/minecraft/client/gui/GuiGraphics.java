// Stand-in for net.minecraft.client.gui.GuiGraphics (Minecraft), not the real code.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.joml.Vector3f;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Draws nothing: it records every text it is asked to draw, with its on-screen position (after the
 * pose's translation and scale) and colour, so a test can find a label and click it. Text whose
 * origin lies outside the current scissor box is not visible and not recorded. Fills only accept the call.
 */
public class GuiGraphics {
    /** One drawn text: where it starts on screen, and its colour. */
    public record DrawnText(String text, int x, int y, int color) {
    }

    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<DrawnText> texts = new ArrayList<>();

    /** Host entry point: the texts drawn so far, in drawing order. */
    public List<DrawnText> texts() {
        return texts;
    }

    public PoseStack m_280168_() {
        return pose;
    }

    private int record(Font font, String text, int x, int y, int color) {
        Vector3f at = pose.m_85850_().m_252922_().transformPosition(x, y, 0, new Vector3f());
        int sx = Math.round(at.x), sy = Math.round(at.y);
        int[] clip = scissors.peek();
        if (!text.isEmpty() && (clip == null || sx >= clip[0] && sx < clip[2] && sy >= clip[1] && sy < clip[3])) {
            texts.add(new DrawnText(text, sx, sy, color));
        }
        return x + font.m_92895_(text);
    }

    /** drawString of a text. */
    public int m_280488_(Font font, String text, int x, int y, int color) {
        return record(font, text, x, y, color);
    }

    /** drawString of a text, with or without shadow. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        return record(font, text, x, y, color);
    }

    /** drawString of a component. */
    public int m_280430_(Font font, Component text, int x, int y, int color) {
        return record(font, text.getString(), x, y, color);
    }

    /** drawString of a laid-out line. */
    public int m_280648_(Font font, FormattedCharSequence text, int x, int y, int color) {
        return record(font, text.getString(), x, y, color);
    }

    /** drawCenteredString of a text: centred on x. */
    public void m_280137_(Font font, String text, int x, int y, int color) {
        record(font, text, x - font.m_92895_(text) / 2, y, color);
    }

    /** drawCenteredString of a component: centred on x. */
    public void m_280653_(Font font, Component text, int x, int y, int color) {
        m_280137_(font, text.getString(), x, y, color);
    }

    /** renderTooltip: the lines are drawn beside the mouse. */
    public void m_280245_(Font font, List<FormattedCharSequence> lines, int x, int y) {
        for (int i = 0; i < lines.size(); i++) {
            // Lines are 10 px apart and never moved to fit on screen; the game adds 2 px after the
            // first and repositions at edges.
            record(font, lines.get(i).getString(), x + 12, y - 12 + i * 10, 0xFFFFFFFF);
        }
    }

    /** fill from (x1, y1) to (x2, y2). */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    /** renderOutline of a box. */
    public void m_280637_(int x, int y, int width, int height, int color) {
    }

    /** enableScissor: later text outside this box is clipped until the matching disable. */
    public void m_280588_(int x1, int y1, int x2, int y2) {
        // Not intersected with the enclosing box, unlike the game.
        scissors.push(new int[] {x1, y1, x2, y2});
    }

    /** disableScissor. */
    public void m_280618_() {
        scissors.poll();
    }
}
