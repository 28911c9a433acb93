// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.TagKey;

/** A kind of damage and the tags it carries. */
public class DamageType {
    private final String msgId;
    private final boolean bypassesArmor;
    private final Set<TagKey<DamageType>> tags;

    @SafeVarargs
    public DamageType(String msgId, boolean bypassesArmor, TagKey<DamageType>... tags) {
        this.msgId = msgId;
        this.bypassesArmor = bypassesArmor;
        this.tags = Set.of(tags);
    }

    public String msgId() { return msgId; }
    public boolean bypassesArmor() { return bypassesArmor; }
    public boolean is(TagKey<DamageType> tag) { return tags.contains(tag); }
}
