// Open Measurement service script: blank placeholder
