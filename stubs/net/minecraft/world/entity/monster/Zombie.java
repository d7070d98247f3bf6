// Stand-in of Minecraft (see README).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;

public class Zombie extends LivingEntity implements Enemy {}
