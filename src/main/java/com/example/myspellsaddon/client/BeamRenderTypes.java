package com.example.myspellsaddon.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.inventory.InventoryMenu;

/**
 * The two render types the beam renderer draws with. Extends RenderType only to reach its
 * protected render-state pieces; it is never instantiated.
 */
public final class BeamRenderTypes extends RenderType {
    /** Untextured, additive, double-sided quads (position + color) that glow over the world. */
    public static final RenderType GLOW = m_173215_("myspellsaddon_beam_glow",
            DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 256, false, true,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(f_173104_)
                    .m_110685_(f_110136_)
                    .m_110661_(f_110110_)
                    .m_110687_(f_110115_)
                    .m_110691_(false));

    /** Translucent, double-sided quads textured from the block atlas (position, color, uv, light, normal). */
    public static final RenderType TEXTURED = m_173215_("myspellsaddon_beam_textured",
            DefaultVertexFormat.f_85811_, VertexFormat.Mode.QUADS, 256, false, true,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(f_173108_)
                    .m_173290_(new TextureStateShard(InventoryMenu.f_39692_, false, false))
                    .m_110685_(f_110139_)
                    .m_110661_(f_110110_)
                    .m_110671_(f_110152_)
                    .m_110687_(f_110115_)
                    .m_110691_(false));

    /**
     * The two constants are built by the inherited static factory, not by this constructor. It is
     * here only because a RenderType subclass needs one. Both types use QUADS, so every beam face
     * must be written as exactly four vertices. Both pass true for sorting, which matters for the
     * translucent and additive layering.
     */
    private BeamRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                            boolean crumbling, boolean sort, Runnable setup, Runnable clear) {
        super(name, format, mode, bufferSize, crumbling, sort, setup, clear);
    }
}
