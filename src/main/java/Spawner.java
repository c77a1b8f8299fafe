/**
 * Keeps a fixed pool of preallocated MovingSprites and a timer-driven weighted picker. Live items
 * are packed at the front of items, and activeCount marks where they end. tick subtracts the
 * caller's speed from a countdown. Each time the countdown reaches zero, tick schedules a new
 * countdown and returns a weighted slot index; on other calls it returns -1. reset clears the pool
 * and randomizes the weight accumulators.
 */
public final class Spawner {

	public MovingSprite[] items;
	public int activeCount;

	private int size;
	private int totalWeight;
	private int[] weights;
	private int[] accum;
	private int minInterval;
	private int interval;
	private int nextTime;
	private int countdown;

	public Spawner( final int count,
	                final int minInterval,
	                final int interval,
	                final int[] weights ) {

		items = new MovingSprite[ count ];

		for ( int i = count; --i >= 0; )
			items[ i ] = new MovingSprite();

		this.minInterval = minInterval;
		this.interval = interval;
		this.weights = weights;
		this.size = weights.length;

		accum = new int[ size ];

		for ( int i = size; --i >= 0; )
			totalWeight += weights[ i ];

		reset();
	}

	public final void reset() {

		activeCount = 0;

		for ( int i = size; --i >= 0; )
			accum[ i ] = GameMenu.randomInt( totalWeight );

		nextTime = interval;
		countdown = 0;
		scheduleNext();
	}

	public final MovingSprite acquire() {
		return items[ activeCount++ ];
	}

	public final void release( final MovingSprite item ) {
		for ( int i = activeCount; --i >= 0; )
			if ( item == items[ i ] ) {
				// Swapping the released item with the last live one keeps live items within
				// indices 0 to activeCount.
				items[ i ] = items[ --activeCount ];
				items[ activeCount ] = item;
				break;
			}
	}

	public final int tick( final int speed ) {

		int pick = -1;
		countdown -= speed;

		if ( countdown <= 0 ) {
			scheduleNext();
			int maxValue = 0;
			// Weighted round-robin: the slot with the largest accumulated weight wins.
			for ( int i = size; --i >= 0; ) {
				// With weights {2,3,3,1} (total 9), a winning slot loses 9, so over many picks
				// slot i wins about weights[i] times in 9; on ties the lower index wins.
				int v = ( accum[ i ] += weights[ i ] );

				if ( pick < 0 || v >= maxValue ) {
					pick = i;
					maxValue = v;
				}
			}
			accum[ pick ] -= totalWeight;
		}

		return pick;
	}

	private void scheduleNext() {
		final int term = GameMenu.randomInt( nextTime );
		// With interval 1000, nextTime grows by 500 minus the random term.
		nextTime += ( interval >> 1 ) - term;
		countdown = minInterval + nextTime;
	}

}
