/**
 * One game object: the player, an enemy, a shot, a pickup or a particle. x and y are the centre,
 * halfWidth and halfHeight the half sizes used by the centre-distance collision tests.
 */
public class Sprite {
	public int x, y, velX, velY, halfWidth, halfHeight, speed;
	public boolean alive, dead;
	public int anim, health, attack, score, kind, effect, type, variant, pairedIndex, animTimer;
	public int direction, facing, scriptStep, stepTick;
	public boolean special, shooting, hurt, scored, paused;
	public int hitFrame, knockTime, offsetX, offsetY;

	// Places a free slot at a centre and brings it to life. kind, direction, the half sizes and
	// attack are set by the caller before this and stay as they are.
	public void spawnAt(int x, int y) {
		this.x = x;
		this.y = y;
		alive = true;
		dead = false;
		anim = 0;
		special = false;
		// Step 0 of a movement script is the row header, so the script starts at step 1.
		scriptStep = 1;
		stepTick = 0;
	}

	// Frees the slot once its death animation has run.
	public void free() {
		alive = false;
	}
}
