/*
 * Holds a voice-tone setting as semitones and two percent changes, each clamped on every set. The
 * static converters turn them into multipliers: pitch as 2^(semitones/12), and tempo and rate as 1
 * + percent/100. Speed is tempo times rate, with pitch left out.
 */
package hl.productor.aveditor.ffmpeg;

public class VoiceToneParameter {
	private double pitchSemiTones = 0.0;// pitch : [-12.0 , 12.0]
	private double tempoChange = 0.0;// tempo : [-50 ,100]
	private double rateChange = 0.0;// rate: [-50 ,100]

	public VoiceToneParameter(double pitchSemiTones, double tempoChange,
			double rateChange) {
		setPitchSemiTones(pitchSemiTones);
		setTempoChange(tempoChange);
		setRateChange(rateChange);
	}

	public void setPitchSemiTones(double _pitchSemiTones) {
		pitchSemiTones = Math.min(Math.max(_pitchSemiTones, -12.0), 12.0);
	}

	public void setTempoChange(double _tempoChange) {
		tempoChange = Math.min(Math.max(_tempoChange, -50.0), 100.0);
	}

	public void setRateChange(double _rateChange) {
		rateChange = Math.min(Math.max(_rateChange, -50.0), 100.0);
	}

	/**
	 * Example: tempo change 50 and rate change -50 give 1.5 * 0.5 = 0.75.
	 */
	public double getSpeed() {
		return getTempo() * getRate();
	}

	// outFreq:inputFreq
	public void setFreq(double freq) {
		// 0.69314718056 is ln 2, so this computes 12 * log2(freq); freq 2.0 gives +12 semitones,
		// freq 4.0 gives 24, clamped to 12, and freq 0 gives negative infinity, clamped to -12.
		// Tempo and rate are reset so only pitch differs.
		double pitchRatio = freq;
		setPitchSemiTones(Math.log(pitchRatio) / 0.69314718056 * 12.0);
		setTempoChange(0);
		setRateChange(0);
	}

	public double getPitchSemiTones() {
		return pitchSemiTones;
	}

	public double getTempoChange() {
		return tempoChange;
	}

	public double getRateChange() {
		return rateChange;
	}

	public double getPitch() {
		return pitchConvert(pitchSemiTones);
	}

	public double getTempo() {
		return tempoConvert(tempoChange);
	}

	public double getRate() {
		return rateConvert(rateChange);
	}

	/**
	 * Examples: 12 gives 2.0, -12 gives 0.5, 0 gives 1.0; inputs are clamped again because the
	 * method is public and static.
	 */
	static public double pitchConvert(double _pitchSemiTones) {
		_pitchSemiTones = Math.min(Math.max(_pitchSemiTones, -12.0), 12.0);
		return Math.exp(0.69314718056 * _pitchSemiTones / 12.0);
	}

	static public double tempoConvert(double _tempoChange) {
		_tempoChange = Math.min(Math.max(_tempoChange, -50.0), 100.0);
		// Range -50..100 maps to multipliers 0.5..2.0; 100 gives 2.0.
		return 1.0 + _tempoChange * 0.01;
	}

	static public double rateConvert(double _rateChange) {
		_rateChange = Math.min(Math.max(_rateChange, -50.0), 100.0);
		return 1.0 + _rateChange * 0.01;
	}

	/**
	 * The pitch argument is accepted but does not affect the result.
	 */
	static public double pitchTempoRateToSpeed(double _pitchSemiTones,
			double _tempoChange, double _rateChange) {
		return tempoConvert(_tempoChange) * rateConvert(_rateChange);
	}
}
